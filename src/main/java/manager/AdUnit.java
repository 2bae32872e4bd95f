/*
 * Wraps an AdObject built from the network alone; the request and controller arguments are
 * accepted but never stored.
 */
package manager;

import app.ads.manager.AdController;

import com.appodeal.ads.AdNetwork;
import com.appodeal.ads.AdObject;

public class AdUnit extends AdObject {
    public AdUnit(AdRequest request, AdNetwork<?> network, AdController controller) {
        super(network);
    }

    // The network's own state, so the showing flag set here is the one the network reports.
    public AdNetwork<?> buildStats() {
        return network;
    }
}
