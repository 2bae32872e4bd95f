package manager;

import app.ads.manager.AdController;

import com.appodeal.ads.AdNetwork;
import com.appodeal.ads.CwtTzrvzyBbH2IRG6NlO;

public class AdUnit extends CwtTzrvzyBbH2IRG6NlO {
    public AdUnit(AdRequest request, AdNetwork<?> network, AdController controller) {
        super(network);
    }

    // The network's own state, so the showing flag set here is the one the network reports.
    public AdNetwork<?> buildStats() {
        return network;
    }
}
