package com.appodeal.ads;

import app.ads.manager.AdController;
import manager.AdEntry;
import app.ads.manager.AdListenerBase;
import manager.AdRequest;
import app.ads.manager.AdTypeInfo;
import manager.AdUnit;
import app.ads.manager.Placement;
import app.ads.manager.RewardedVideoTracker;
import app.ads.manager.ShowCallback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public final class VideoAds {
    public static volatile VideoRequest requestInstance;
    public static VideoCallbacks callbacksInstance;
    public static Placement<AdRequest, AdUnit> debugPlacement;

    public static Placement<AdRequest, AdUnit> getDebugPlacement() {
        // Created on first use; later calls return the same instance.
        if (VideoAds.debugPlacement == null) {
            VideoAds.debugPlacement = new Placement<AdRequest, AdUnit>("debug_video");
        }
        return VideoAds.debugPlacement;
    }

    public static wV2N6FICzh<AdUnit, AdRequest, Object> getCallbacks() {
        if (VideoAds.callbacksInstance == null) {
            VideoAds.callbacksInstance = new VideoCallbacks();
        }
        return VideoAds.callbacksInstance;
    }

    // The two flags are handed on in swapped order.
    public static void dispatchVideoEvent(final AdRequest request, final int index, final boolean firstFlag, final boolean secondFlag) {
        getRequest().xg0xN7SxrWFIYBa3Pbn(request, index, secondFlag, firstFlag);
    }

    public static j52QDWO8apj4<AdUnit, AdRequest, VideoTypeInfo> getRequest() {
        VideoRequest requestInstance = VideoAds.requestInstance;
        if (requestInstance == null) {
            // The field is read again under the lock so that concurrent first callers do not each
            // create a VideoRequest.
            synchronized (j52QDWO8apj4.class) {
                requestInstance = VideoAds.requestInstance;
                if (requestInstance == null) {
                    requestInstance = (VideoAds.requestInstance = new VideoRequest(getCallbacks()));
                }
            }
        }
        return requestInstance;
    }

    public static Placement getPlacement() {
        // Always returns the debug placement.
        return getDebugPlacement();
    }

    public static boolean showDebugVideo(final Activity activity, final ShowCallback showCallback) {
        return getDebugPlacement().show(activity, showCallback, getRequest());
    }

    public static class VideoTypeInfo extends AdTypeInfo<VideoTypeInfo>
    {
        public VideoTypeInfo() {
            super("video", "debug_video");
        }
    }

    public static class VideoRequest extends j52QDWO8apj4<AdUnit, AdRequest, VideoTypeInfo>
    {
        public VideoRequest(final wV2N6FICzh<AdUnit, AdRequest, ?> callbacks) {
            super(callbacks, AdType.Video, azZYypLDEBr342F1.QqQeanfzlJVx11yMiRRM3aWmZL9P.MFGcXtWwloOO9G());
            this.k4VbFdhS670IWHmAB = 1.1f;
            this.MBtmN3WW3zp1kPo = 1.4f;
        }

        @Override
        public boolean A6R1TKYaUaK0Q8IQNsz5RaAaSDXe() {
            return Xu7sWEz0up5ChnhuGEu1dE425.eL8zp6bbZA0oMuqe().ATGyn2j5H8Akb();
        }

        @Override
        public String IJBMNiEtx50M1YCAwkEue4zAiv6xn() {
            return "video_disabled";
        }

        // A single pending response can only be shown while its network is playing video.
        @Override
        public boolean A9qIpHkdC3xxJ(final AdRequest request, final int index) {
            // Applies only when exactly one response is pending and it is the very same object as
            // the stored response; == compares identity, not JSON content.
            if (request.getPendingJsonCount() == 1 && request.getResponseJson() != null && request.getResponseJson() == request.peekPendingJson(index)) {
                final String optString = request.getResponseJson().optString("status");
                // A response without a "status" field gives an empty string here, so it is never
                // showable.
                if (TextUtils.isEmpty(optString)) {
                    return false;
                }
                final AdNetwork networkByName = this.mUhr7beE73m().xg0xN7SxrWFIYBa3Pbn(optString);
                return networkByName != null && networkByName.isVideoShowing();
            }
            else {
                return super.A9qIpHkdC3xxJ(request, index);
            }
        }

        @Override
        public void N3g6BZUKh8ygQY(final Activity activity) {
            if (this.MBk1azxxYxGz1KQP1H() && this.A6R1TKYaUaK0Q8IQNsz5RaAaSDXe()) {
                final AdRequest currentRequest = this.J6R2a5Phj3phNjPQT8sskGvsIsdEj();
                // Fetches when there is no current request or the current one allows it; both
                // checks on the line above must pass first.
                if (currentRequest == null || currentRequest.isFetchAllowed()) {
                    this.DqOk4WnmHZh5hPuvWPmrxfn(activity);
                }
            }
        }

        @Override
        public AdRequest UeA7igHBGDBC(final VideoTypeInfo videoTypeInfo) {
            return new AdRequest(videoTypeInfo);
        }

        /**
         * No-op: the JSON object is ignored for this ad type.
         */
        @Override
        public void jxnCsuMfB1XQanZRznijdBp(final JSONObject jsonObject) {
        }

        @Override
        public AdUnit Ul5CQH4NweI(final AdRequest adRequest, final AdNetwork<?> adNetwork, final AdController adController) {
            return new AdUnit(adRequest, adNetwork, adController);
        }

        @Override
        public boolean YgWAB45Bxuws5IhBq9(final AdNetwork adNetwork, final JSONObject jsonObject, final String adUnitId, final boolean flag) {
            // This path is taken only when the flag is false, the network is playing video and
            // qrRDEQyHya() holds more than one entry; otherwise super decides.
            if (!flag && adNetwork != null && adNetwork.isVideoShowing() && this.qrRDEQyHya().size() > 1) {
                final AdRequest activeRequest = this.cKg9ah9q81KXdiF6xgTis1dXkNVuu();
                final AdEntry activeAdItem = this.x6RAAXLZgCl08scXa();
                if (activeRequest != null && activeAdItem != null && activeAdItem.getCurrentAd() != null) {
                    // adUnitId must not be null on this path. The response is stored only for the
                    // current ad's id, but the event is dispatched either way.
                    if (adUnitId.equals(((AdUnit)activeAdItem.getCurrentAd()).getId())) {
                        activeRequest.setResponseJson(jsonObject);
                    }
                    // Handled here, so super is not called for this response.
                    dispatchVideoEvent(activeRequest, 0, false, false);
                    return true;
                }
            }
            return super.YgWAB45Bxuws5IhBq9(adNetwork, jsonObject, adUnitId, flag);
        }
        
        @Override
        public void bKiwgc6VWcP4ghFzfe98t(final Context context) {
            Xu7sWEz0up5ChnhuGEu1dE425.eL8zp6bbZA0oMuqe().piGmcAjkFfT6oL0rcbPvv8jdaX6G.KWDDmrK4gQuz7(context, new VideoTypeInfo());
        }

        @Override
        public void jh4KAc1Ie4rl(final Context context, final VideoTypeInfo videoTypeInfo) {
            // When this flag is set, the work is posted as a Runnable and super is skipped.
            if (Appodeal.RBIDNPttXyUULK09bBmDEtUOq) {
                XydpSuoGorlwqUZRVuEufx8sodqiW.DjWBy32NAxcPjGvm72N92E(new Runnable() {
                    @Override
                    public void run() {
                        Xu7sWEz0up5ChnhuGEu1dE425.eL8zp6bbZA0oMuqe().piGmcAjkFfT6oL0rcbPvv8jdaX6G.TUxlqFyoXhtum8OuJ7GDhSoLgP(null, null, null);
                    }
                });
                return;
            }
            super.jh4KAc1Ie4rl(context, videoTypeInfo);
        }
    }

    public static class VideoCallbacks extends AdListenerBase
    {
        public VideoCallbacks() {
            super(Xu7sWEz0up5ChnhuGEu1dE425.eL8zp6bbZA0oMuqe().piGmcAjkFfT6oL0rcbPvv8jdaX6G);
        }
        
        public void onLoaded(final AdRequest adRequest, final AdUnit adUnit, final LoadingError loadingError) {
            super.JsOlkpN0lVlGn(adRequest, adUnit, loadingError);
            RewardedVideoTracker.reset();
            // Notifies only when there is a request and the shared callbacks hold at least one
            // loaded ad; onLoadFailed notifies without these checks.
            if (adRequest != null && !callbacksInstance.getLoadedAds().isEmpty()) {
                Xu7sWEz0up5ChnhuGEu1dE425.eL8zp6bbZA0oMuqe().piGmcAjkFfT6oL0rcbPvv8jdaX6G.Ul5CQH4NweI();
            }
        }
        
        public void onLoadFailed(final AdRequest adRequest, final AdUnit adUnit, final LoadingError loadingError) {
            super.N3g6BZUKh8ygQY(adRequest, adUnit, loadingError);
            Xu7sWEz0up5ChnhuGEu1dE425.eL8zp6bbZA0oMuqe().piGmcAjkFfT6oL0rcbPvv8jdaX6G.Ul5CQH4NweI();
        }
        
        public boolean canReuseAd(final AdRequest adRequest, final AdUnit adUnit) {
            // Reuse is also allowed when the first pending JSON is the same object as the stored
            // response, including when both are null. adRequest must not be null.
            return super.z5u0a9fTjSeXBWKZTYpg8sPaNb(adRequest, adUnit) || adRequest.peekPendingJson(0) == adRequest.getResponseJson();
        }
        
        public boolean matchesResponseId(final AdRequest adRequest, final AdUnit adUnit) {
            // With no stored response every unit matches, even a null one; with a stored response
            // a null unit never matches.
            return adRequest.getResponseJson() == null || (adUnit != null && adRequest.getResponseJson().optString("id").equals(adUnit.getId()));
        }
        
        public void onDataRemoved(final AdRequest adRequest, final AdUnit adUnit) {
            super.MBtmN3WW3zp1kPo(adRequest, adUnit);
            // Clears the request's response only if this unit holds that exact object, so a
            // response belonging to another unit is kept. adUnit must not be null.
            if (adRequest.getResponseJson() == adUnit.getJsonData()) {
                adRequest.setResponseJson(null);
            }
        }
        
        public boolean isMissingData(final AdRequest adRequest) {
            return adRequest.getResponseJson() == null;
        }
        
        public boolean isShowBlocked(final AdRequest adRequest, final AdUnit adUnit, final Object other) {
            // Never blocks showing.
            return false;
        }
        
        public void onClosed(final AdRequest adRequest, final AdUnit adUnit) {
            getPlacement().clearAdCaches();
            RewardedVideoTracker.reset();
            callbacksInstance.pingUrl(null);
            // Pairs with onShowStarted, which sets this flag to true.
            adUnit.buildStats().setVideoShowing(false);
            this.clearAdData(adRequest);
        }
        
        public void onShowStarted(final AdRequest adRequest, final AdUnit adUnit) {
            adUnit.buildStats().setVideoShowing(true);
        }

        // Untyped callback entry points; each forwards to the typed handler above.
        @Override
        public void JsOlkpN0lVlGn(final AdEntry adEntry, final CwtTzrvzyBbH2IRG6NlO adObject, final LoadingError loadingError) {
            this.onLoaded((AdRequest)adEntry, (AdUnit)adObject, loadingError);
        }

        @Override
        public boolean KWDDmrK4gQuz7(final AdEntry adEntry) {
            return this.isMissingData((AdRequest)adEntry);
        }

        @Override
        public void MBtmN3WW3zp1kPo(final AdEntry adEntry, final CwtTzrvzyBbH2IRG6NlO adObject) {
            this.onDataRemoved((AdRequest)adEntry, (AdUnit)adObject);
        }

        @Override
        public void N3g6BZUKh8ygQY(final AdEntry adEntry, final CwtTzrvzyBbH2IRG6NlO adObject, final LoadingError loadingError) {
            this.onLoadFailed((AdRequest)adEntry, (AdUnit)adObject, loadingError);
        }

        @Override
        public void i1I7WycqCEtM78RFC(final AdEntry adEntry, final CwtTzrvzyBbH2IRG6NlO adObject) {
            this.onShowStarted((AdRequest)adEntry, (AdUnit)adObject);
        }

        @Override
        public void izlRmgZr4UolahO(final AdEntry adEntry, final CwtTzrvzyBbH2IRG6NlO adObject) {
            this.onClosed((AdRequest)adEntry, (AdUnit)adObject);
        }

        @Override
        public boolean judyk7PSE5Lsog22v(final AdEntry adEntry, final CwtTzrvzyBbH2IRG6NlO adObject) {
            return this.matchesResponseId((AdRequest)adEntry, (AdUnit)adObject);
        }

        @Override
        public boolean t2YNodQ0ZHDQf386Jtycr1RS(final AdEntry adEntry, final CwtTzrvzyBbH2IRG6NlO adObject, final Object other) {
            return this.isShowBlocked((AdRequest)adEntry, (AdUnit)adObject, other);
        }

        @Override
        public boolean xua32aA552pvZgp0d() {
            // Always true for video callbacks.
            return true;
        }

        @Override
        public boolean z5u0a9fTjSeXBWKZTYpg8sPaNb(final AdEntry adEntry, final CwtTzrvzyBbH2IRG6NlO adObject) {
            return this.canReuseAd((AdRequest)adEntry, (AdUnit)adObject);
        }
    }
}
