/*
 * Adapts the SDK's AdTypeListener contract onto overridable methods: each override at the bottom
 * forwards to one method above it, so a subclass can change behaviour at either level. Loaded ads
 * are kept in a list, added when the load callback reports an ad and removed when that ad
 * finishes. Close events, from onClosed or clearAdData, reach the bound AdCallback through
 * notifyClosed.
 */
package app.ads.manager;

import com.appodeal.ads.AdObject;
import com.appodeal.ads.LoadingError;
import com.appodeal.ads.AdTypeListener;
import com.appodeal.ads.utils.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import manager.AdEntry;

/**
 * The base of an ad type's listener. Each callback of the contract goes to its readable twin, one
 * way only; a type's listener overrides either.
 */
public class AdListenerBase<Req extends AdEntry<Ad>, Ad extends AdObject> implements AdTypeListener<Ad, Req, Object> {
    private final AdCallback adCallback;
    /**
     * Copy-on-write, so callers can iterate the list while SDK callbacks add or remove entries;
     * getLoadedAds returns this list itself, not a copy.
     */
    private final List<Ad> loadedAds = new CopyOnWriteArrayList<>();

    public AdListenerBase(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    public AdCallback getAdCallback() {
        return adCallback;
    }

    public List<Ad> getLoadedAds() {
        return loadedAds;
    }

    public void notifyClosed(Req request) {
        adCallback.onAdClosed();
    }

    public void clearAdData(Req request) {
        // Clearing a request is reported exactly like a close.
        notifyClosed(request);
    }

    public void pingUrl(Placement<?, ?> placement) {
        adCallback.onPlacementChanged(placement);
    }

    // The load report: the loaded ad joins the loaded ones.
    public void onLoadError(Req request, Ad ad, LoadingError loadingError) {
        // A null ad is not stored; a repeated ad is stored again, and remove in onFinished drops
        // only one occurrence.
        if (ad != null) {
            loadedAds.add(ad);
        }
    }

    public boolean isAllowedToShow(Req request, Ad ad, Object placement) {
        return false;
    }

    public boolean isEmpty(Req request) {
        // A request counts as empty until it holds response JSON.
        return request.getResponseJson() == null;
    }

    public void onClosed(Req request, Ad ad) {
        notifyClosed(request);
    }

    public void onFinished(Req request, Ad ad) {
        loadedAds.remove(ad);
    }

    public boolean isCurrentRequest(Req request, Ad ad) {
        // By default every ad counts as current and none as reusable, until a subclass overrides
        // these.
        return true;
    }

    public boolean canReuse(Req request, Ad ad) {
        return false;
    }

    public void onRewardedShown(Req request, Ad ad) {
    }

    public boolean isRewarded() {
        return false;
    }

    @Override
    public void onAdLoaded(Req request, Ad ad, LoadingError loadingError) {
        onLoadError(request, ad, loadingError);
    }

    @Override
    public void onAdLoadFailed(Req request, Ad ad, LoadingError loadingError) {
        // Logs under the ad type's display name; a null error is printed as "null".
        Log.log(request.getAdType().getDisplayName(), "Load Failed", String.valueOf(loadingError));
    }

    @Override
    public boolean isRequestEmpty(Req request) {
        return isEmpty(request);
    }

    @Override
    public void onAdFinished(Req request, Ad ad) {
        onFinished(request, ad);
    }

    @Override
    public void onAdShown(Req request, Ad ad) {
        // Every shown ad reaches onRewardedShown whatever its type; the default body does nothing.
        onRewardedShown(request, ad);
    }

    @Override
    public void onAdClosed(Req request, Ad ad) {
        onClosed(request, ad);
    }

    @Override
    public boolean isAdCurrent(Req request, Ad ad) {
        return isCurrentRequest(request, ad);
    }

    @Override
    public boolean isAdShowBlocked(Req request, Ad ad, Object placement) {
        return isAllowedToShow(request, ad, placement);
    }

    @Override
    public boolean isRewardedType() {
        return isRewarded();
    }

    @Override
    public boolean isAdReusable(Req request, Ad ad) {
        return canReuse(request, ad);
    }
}
