/*
 * A rewarded ad object built only from its network; the request and controller arguments are
 * accepted but not kept.
 */
package app.ads.manager;

import com.appodeal.ads.AdNetwork;
import com.appodeal.ads.AdObject;

public class RewardedVideoAd extends AdObject {
    public RewardedVideoAd(RewardedVideoRequest request, AdNetwork<?> network, AdController controller) {
        super(network);
    }

    // The network's own state, so the showing flag set here is the one the network reports.
    public AdNetwork<?> getStats() {
        return network;
    }
}
