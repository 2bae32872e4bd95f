/*
 * Shows at most one ad at a time: show scans the controller's requests from the end of the list,
 * asks the controller to show the first loaded ad of the first request that has one, and records
 * that ad only when the show succeeds.
 */
package app.ads.manager;

import android.app.Activity;

import com.appodeal.ads.AdObject;
import com.appodeal.ads.AdTypeController;

import java.util.List;

import manager.AdEntry;

/**
 * A named place that shows one ad at a time: the first loaded ad of the newest request holding
 * one. clear() ends the show.
 */
public class Placement<Req extends AdEntry<Ad>, Ad extends AdObject> {
    private final String name;
    private Ad shownAd;

    public Placement(String name) {
        this.name = name;
    }

    public boolean show(Activity activity, ShowCallback callback, AdTypeController<Ad, Req, ?> controller) {
        // Any further show is refused until clear() or clearAdCaches() resets shownAd.
        if (shownAd != null) {
            return false;
        }
        List<Req> requests = controller.getRequests();
        // With requests [A(x), B(), C(y, z)], the scan reaches C first and y is shown.
        for (int i = requests.size() - 1; i >= 0; i--) {
            Req request = requests.get(i);
            if (!request.getLoadedAds().isEmpty()) {
                Ad ad = request.getLoadedAds().get(0);
                // The name is set on the request before showAd, so the controller already sees it
                // during the show.
                request.setPlacementName(name);
                if (!controller.showAd(activity, this, request, ad)) {
                    // A refused show ends the search; older requests are not tried.
                    return false;
                }
                shownAd = ad;
                return true;
            }
        }
        return false;
    }

    public void clear() {
        shownAd = null;
    }

    public void clearAdCaches() {
        clear();
    }
}
