package app.ads.manager;

import com.appodeal.ads.AdNetwork;
import com.appodeal.ads.CwtTzrvzyBbH2IRG6NlO;

public class RewardedVideoAd extends CwtTzrvzyBbH2IRG6NlO {
    public RewardedVideoAd(RewardedVideoRequest request, AdNetwork<?> network, AdController controller) {
        super(network);
    }

    // The network's own state, so the showing flag set here is the one the network reports.
    public AdNetwork<?> getStats() {
        return network;
    }
}
