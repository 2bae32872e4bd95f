/*
 * Wires a video ad type into a shared ad framework. Static accessors lazily create a controller, a
 * callback handler and a debug placement, and the other members reach them only through these
 * accessors. getController builds the VideoController with the handler from getCallbacks, so the
 * callbacks exist before any controller work runs. The controller decides when to load, how
 * network responses arrive while a video plays, and whether a pending response can be shown. The
 * callbacks react to load, show and close events, keep each request's response JSON in step with
 * its ad unit, and report load-state changes through VideoTypeHolder's callback.
 */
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
    /**
     * Volatile so that a thread seeing a non-null value in getController's unlocked read also sees
     * a fully constructed controller.
     */
    public static volatile VideoController videoController;
    /**
     * VideoCallbacks' onLoaded and onClosed read this static field rather than their own instance,
     * so they depend on getCallbacks having set it.
     */
    public static VideoCallbacks callbacksInstance;
    public static Placement<AdRequest, AdUnit> debugPlacement;

    public static Placement<AdRequest, AdUnit> getDebugPlacement() {
        // Created on first use without a lock, unlike the controller in getController.
        if (VideoAds.debugPlacement == null) {
            VideoAds.debugPlacement = new Placement<AdRequest, AdUnit>("debug_video");
        }
        return VideoAds.debugPlacement;
    }

    public static AdTypeListener<AdUnit, AdRequest, Object> getCallbacks() {
        if (VideoAds.callbacksInstance == null) {
            VideoAds.callbacksInstance = new VideoCallbacks();
        }
        return VideoAds.callbacksInstance;
    }

    // The two flags are handed on in swapped order.
    public static void dispatchVideoEvent(final AdRequest request, final int index, final boolean isPrecache, final boolean finished) {
        // Goes through getController, so calling this before any other entry point also creates
        // the controller and its callbacks.
        getController().loadPendingAd(request, index, finished, isPrecache);
    }

    public static AdTypeController<AdUnit, AdRequest, VideoTypeInfo> getController() {
        VideoController controller = VideoAds.videoController;
        if (controller == null) {
            // The field is read again under the lock so that concurrent first callers do not each
            // create a VideoController.
            synchronized (AdTypeController.class) {
                controller = VideoAds.videoController;
                if (controller == null) {
                    // getCallbacks runs inside the lock, so on the first call the callback handler
                    // is created here if it does not exist yet.
                    controller = (VideoAds.videoController = new VideoController(getCallbacks()));
                }
            }
        }
        return controller;
    }

    public static Placement getPlacement() {
        // Returns the same debug placement that showDebugVideo uses and that onClosed clears.
        return getDebugPlacement();
    }

    public static boolean showDebugVideo(final Activity activity, final ShowCallback showCallback) {
        // The result comes straight from Placement.show, using the shared controller.
        return getDebugPlacement().show(activity, showCallback, getController());
    }

    public static class VideoTypeInfo extends AdTypeInfo<VideoTypeInfo>
    {
        public VideoTypeInfo() {
            // Passes the same debug_video string that getDebugPlacement uses for its placement.
            super("video", "debug_video");
        }
    }

    public static class VideoController extends AdTypeController<AdUnit, AdRequest, VideoTypeInfo>
    {
        public VideoController(final AdTypeListener<AdUnit, AdRequest, ?> callbacks) {
            super(callbacks, AdType.Video, NetworkRegistry.Holder.getInstance());
            this.k4VbFdhS670IWHmAB = 1.1f;
            this.MBtmN3WW3zp1kPo = 1.4f;
        }

        @Override
        public boolean isEnabled() {
            // The enabled state lives in VideoTypeHolder, so autoLoad and every other caller of
            // isEnabled follow the holder rather than this controller.
            return VideoTypeHolder.getInstance().isEnabled();
        }

        @Override
        public String getDisabledKey() {
            return "video_disabled";
        }

        // A single pending response can only be shown while its network is playing video.
        @Override
        public boolean hasPendingAd(final AdRequest request, final int index) {
            // The == tests identity, so it matches only when the response JSON is the very object
            // at the pending index, not an equal copy. For example, one pending JSON at index 0
            // that is the response object lets the network named in its status field decide, while
            // two pending entries go to the base class.
            if (request.getPendingJsonCount() == 1 && request.getResponseJson() != null && request.getResponseJson() == request.peekPendingJson(index)) {
                final String networkKey = request.getResponseJson().optString("status");
                // optString returns an empty string when status is absent, so a response without
                // status is never treated as pending.
                if (TextUtils.isEmpty(networkKey)) {
                    return false;
                }
                final AdNetwork network = this.getNetworks().getNetwork(networkKey);
                return network != null && network.isVideoShowing();
            }
            else {
                return super.hasPendingAd(request, index);
            }
        }

        @Override
        public void autoLoad(final Activity activity) {
            if (this.isAutoCache() && this.isEnabled()) {
                final AdRequest currentRequest = this.getCurrentRequest();
                // A null current request means nothing has been requested yet, so loading goes
                // ahead; otherwise the request must allow a fetch.
                if (currentRequest == null || currentRequest.isFetchAllowed()) {
                    this.load(activity);
                }
            }
        }

        @Override
        public AdRequest createRequest(final VideoTypeInfo videoTypeInfo) {
            return new AdRequest(videoTypeInfo);
        }

        @Override
        public void applyConfig(final JSONObject config) {
        }

        @Override
        public AdUnit createAd(final AdRequest adRequest, final AdNetwork<?> adNetwork, final AdController adController) {
            return new AdUnit(adRequest, adNetwork, adController);
        }

        @Override
        public boolean onNetworkResponse(final AdNetwork adNetwork, final JSONObject response, final String adId, final boolean showResult) {
            // This path is taken only for a response that is not a show result, while the network
            // is playing video and getRequests() holds more than one entry; otherwise super decides.
            if (!showResult && adNetwork != null && adNetwork.isVideoShowing() && this.getRequests().size() > 1) {
                final AdRequest lastRequest = this.getLastRequest();
                final AdRequest showingRequest = this.getShowingRequest();
                // The last request, the showing request and its current ad must all exist; if any
                // is missing, super handles the response.
                if (lastRequest != null && showingRequest != null && showingRequest.getCurrentAd() != null) {
                    // adId must not be null on this path. The response is stored only for the
                    // current ad's id, but the event is dispatched either way.
                    if (adId.equals(showingRequest.getCurrentAd().getId())) {
                        lastRequest.setResponseJson(response);
                    }
                    // Because the flags are swapped, loadPendingAd receives index 0 with both of
                    // its flags false.
                    dispatchVideoEvent(lastRequest, 0, false, false);
                    // Returning true marks the response as handled, so super is not consulted.
                    return true;
                }
            }
            return super.onNetworkResponse(adNetwork, response, adId, showResult);
        }
        
        @Override
        public void initialize(final Context context) {
            // Each call hands a new VideoTypeInfo to the holder's callback.
            VideoTypeHolder.getInstance().callback.initialize(context, new VideoTypeInfo());
        }

        @Override
        public void startRequest(final Context context, final VideoTypeInfo videoTypeInfo) {
            // When the skipVideoLoads flag is set, no request is started and a load failure with
            // all-null arguments is posted to the main thread instead.
            if (Appodeal.skipVideoLoads) {
                AppodealUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoTypeHolder.getInstance().callback.onLoadFailed(null, null, null);
                    }
                });
                return;
            }
            super.startRequest(context, videoTypeInfo);
        }
    }

    public static class VideoCallbacks extends AdListenerBase
    {
        public VideoCallbacks() {
            // Passes the holder's callback to the base listener, the same callback that the
            // controller's initialize and startRequest use.
            super(VideoTypeHolder.getInstance().callback);
        }
        
        public void onLoaded(final AdRequest adRequest, final AdUnit adUnit, final LoadingError loadingError) {
            // The base handler runs first and the rewarded tracker is reset next. The load-state
            // callback fires only for a non-null request when the shared instance holds at least
            // one loaded ad.
            super.onAdLoaded(adRequest, adUnit, loadingError);
            RewardedVideoTracker.reset();
            if (adRequest != null && !callbacksInstance.getLoadedAds().isEmpty()) {
                VideoTypeHolder.getInstance().callback.onLoadStateChanged();
            }
        }
        
        public void onLoadFailed(final AdRequest adRequest, final AdUnit adUnit, final LoadingError loadingError) {
            super.onAdLoadFailed(adRequest, adUnit, loadingError);
            // Unlike onLoaded, a load-state change is signalled on every failure, with no check on
            // the request or on loaded ads.
            VideoTypeHolder.getInstance().callback.onLoadStateChanged();
        }
        
        public boolean canReuseAd(final AdRequest adRequest, final AdUnit adUnit) {
            // An ad is reusable when the base allows it or when the first pending JSON is the very
            // response object, the same identity test that hasPendingAd uses. A null adRequest
            // throws a NullPointerException here.
            return super.isAdReusable(adRequest, adUnit) || adRequest.peekPendingJson(0) == adRequest.getResponseJson();
        }
        
        public boolean matchesResponseId(final AdRequest adRequest, final AdUnit adUnit) {
            // With no stored response, every ad counts as current, even a null one. Otherwise the
            // ad's id must equal the response's id field: a response with id "a" and an ad with id
            // "a" gives true, and a null ad gives false.
            return adRequest.getResponseJson() == null || (adUnit != null && adRequest.getResponseJson().optString("id").equals(adUnit.getId()));
        }
        
        public void onDataRemoved(final AdRequest adRequest, final AdUnit adUnit) {
            super.onAdFinished(adRequest, adUnit);
            // The response is cleared only when it is the same object the finished ad carries, so
            // a response stored for a different ad stays in place.
            if (adRequest.getResponseJson() == adUnit.getJsonData()) {
                adRequest.setResponseJson(null);
            }
        }
        
        public boolean isMissingData(final AdRequest adRequest) {
            // A request counts as empty exactly when it holds no response JSON.
            return adRequest.getResponseJson() == null;
        }
        
        public boolean isShowBlocked(final AdRequest adRequest, final AdUnit adUnit, final Object placement) {
            // The show check never blocks, whatever placement is passed.
            return false;
        }
        
        public void onClosed(final AdRequest adRequest, final AdUnit adUnit) {
            // adUnit must be non-null, since its stats are updated below; the caches are cleared
            // on the debug placement returned by getPlacement.
            getPlacement().clearAdCaches();
            RewardedVideoTracker.reset();
            callbacksInstance.pingUrl(null);
            adUnit.buildStats().setVideoShowing(false);
            this.clearAdData(adRequest);
        }
        
        public void onShowStarted(final AdRequest adRequest, final AdUnit adUnit) {
            // Paired with onClosed, which sets the same flag back to false.
            adUnit.buildStats().setVideoShowing(true);
        }

        // Untyped callback entry points; each forwards to the typed handler above.
        @Override
        public void onAdLoaded(final AdEntry adEntry, final AdObject adObject, final LoadingError loadingError) {
            // The casts throw ClassCastException if the framework passes an entry that is not an
            // AdRequest or an object that is not an AdUnit.
            this.onLoaded((AdRequest)adEntry, (AdUnit)adObject, loadingError);
        }

        @Override
        public boolean isRequestEmpty(final AdEntry adEntry) {
            return this.isMissingData((AdRequest)adEntry);
        }

        @Override
        public void onAdFinished(final AdEntry adEntry, final AdObject adObject) {
            this.onDataRemoved((AdRequest)adEntry, (AdUnit)adObject);
        }

        @Override
        public void onAdLoadFailed(final AdEntry adEntry, final AdObject adObject, final LoadingError loadingError) {
            this.onLoadFailed((AdRequest)adEntry, (AdUnit)adObject, loadingError);
        }

        @Override
        public void onAdShown(final AdEntry adEntry, final AdObject adObject) {
            this.onShowStarted((AdRequest)adEntry, (AdUnit)adObject);
        }

        @Override
        public void onAdClosed(final AdEntry adEntry, final AdObject adObject) {
            this.onClosed((AdRequest)adEntry, (AdUnit)adObject);
        }

        @Override
        public boolean isAdCurrent(final AdEntry adEntry, final AdObject adObject) {
            return this.matchesResponseId((AdRequest)adEntry, (AdUnit)adObject);
        }

        @Override
        public boolean isAdShowBlocked(final AdEntry adEntry, final AdObject adObject, final Object placement) {
            return this.isShowBlocked((AdRequest)adEntry, (AdUnit)adObject, placement);
        }

        @Override
        public boolean isRewardedType() {
            // Reports the video type to the base listener as rewarded.
            return true;
        }

        @Override
        public boolean isAdReusable(final AdEntry adEntry, final AdObject adObject) {
            return this.canReuseAd((AdRequest)adEntry, (AdUnit)adObject);
        }
    }
}
