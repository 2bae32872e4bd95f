/*
 * Wires rewarded video ads to one shared controller, listener and debug placement, each held in a
 * static field and created on first use. getController builds the RewardedVideoController around
 * the listener from getListener, and the static entry points for init, show, result dispatch and
 * settings lookups all go through that controller. The listener reacts to load errors, finishes,
 * closes and shows by clearing the placement, resetting RewardedVideoTracker, dropping the stored
 * response JSON or asking emptyCallbacks to load again. While a network is still showing a
 * rewarded ad, the controller sends network responses to the last request, and applyConfig
 * overwrites the shared maxDuration.
 */
package com.appodeal.ads;

import app.ads.manager.AdCallback;
import app.ads.manager.AdController;
import app.ads.manager.AdListenerBase;
import app.ads.manager.AdSettings;
import app.ads.manager.Placement;
import app.ads.manager.RewardedVideoAd;
import app.ads.manager.RewardedVideoRequest;
import app.ads.manager.RewardedVideoTracker;
import app.ads.manager.ShowCallback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public final class RewardedVideoFacade {
    /**
     * Volatile so the double-checked creation in getController publishes a fully built controller
     * to other threads.
     */
    public static volatile RewardedVideoController rewardedVideoController;
    public static RewardedVideoListener rewardedVideoListener;
    public static final AdCallback emptyCallbacks = new AdCallback();
    public static Placement<RewardedVideoRequest, RewardedVideoAd> debugPlacement;
    /**
     * Starts at 90000 and is replaced only by applyConfig; a "max_duration" key holding a
     * non-integer value sets it to 0 through optInt's default.
     */
    public static int maxDuration = 90000;

    public static void initRewardedVideo(Context context, RewardedVideoSettings settings) {
        getController().initialize(context, settings);
    }

    public static AdTypeController<RewardedVideoAd, RewardedVideoRequest, RewardedVideoSettings> getController() {
        RewardedVideoController controller = rewardedVideoController;
        if (controller == null) {
            // The second read inside the lock stops two threads that both saw null from each
            // building a controller.
            synchronized (AdTypeController.class) {
                controller = rewardedVideoController;
                if (controller == null) {
                    // The controller takes the listener that getListener creates on its first call
                    // and reuses afterwards.
                    rewardedVideoController = controller = new RewardedVideoController(getListener());
                }
            }
        }
        return controller;
    }

    public static AdTypeListener<RewardedVideoAd, RewardedVideoRequest, Object> getListener() {
        if (rewardedVideoListener == null) {
            rewardedVideoListener = new RewardedVideoListener();
        }
        return rewardedVideoListener;
    }

    public static boolean showRewardedVideo(Activity activity, ShowCallback callback) {
        // Showing always goes through the debug placement and the shared controller, and the
        // result of Placement.show is returned as is.
        return getDebugPlacement().show(activity, callback, getController());
    }

    public static void dispatchRewardedResult(RewardedVideoRequest request, int index, boolean isPrecache, boolean finished) {
        // The controller takes the two flags in the opposite order
        getController().loadPendingAd(request, index, finished, isPrecache);
    }

    public static String getPlacementName() {
        return getController().getSettings().getDebugPlacementName();
    }

    public static Placement getPlacement() {
        return getDebugPlacement();
    }

    public static Placement<RewardedVideoRequest, RewardedVideoAd> getDebugPlacement() {
        // getPlacement returns this same object, so the clear() in onClosed resets the placement
        // that showRewardedVideo uses.
        Placement<RewardedVideoRequest, RewardedVideoAd> placement = debugPlacement;
        if (placement == null) {
            placement = new Placement<RewardedVideoRequest, RewardedVideoAd>("debug_rewarded_video");
            debugPlacement = placement;
        }
        return placement;
    }

    public static double getRewardedVideoRatio() {
        return getController().getSettings().getRatio();
    }

    public static class RewardedVideoListener extends AdListenerBase<RewardedVideoRequest, RewardedVideoAd> {
        public RewardedVideoListener() {
            super(RewardedVideoFacade.emptyCallbacks);
        }

        public void onLoadError(RewardedVideoRequest request, RewardedVideoAd ad, LoadingError loadingError) {
            super.onLoadError(request, ad, loadingError);
            RewardedVideoTracker.reset();
        }

        /**
         * Returns false for every request, ad and placement.
         */
        public boolean isAllowedToShow(RewardedVideoRequest request, RewardedVideoAd ad, Object placement) {
            return false;
        }

        public boolean isEmpty(RewardedVideoRequest request) {
            // Because onFinished can null the response JSON, a finished request reads as empty
            // again here.
            return request.getResponseJson() == null;
        }

        public void onClosed(RewardedVideoRequest request, RewardedVideoAd ad) {
            // Clears the placement, resets the tracker, signals a null placement and marks the ad
            // as no longer showing, all before notifyClosed runs last.
            RewardedVideoFacade.getPlacement().clear();
            RewardedVideoTracker.reset();
            RewardedVideoFacade.emptyCallbacks.onPlacementChanged(null);
            ad.getStats().setRewardedShowing(false);
            notifyClosed(request);
        }

        public void onFinished(RewardedVideoRequest request, RewardedVideoAd ad) {
            super.onFinished(request, ad);
            // Compares by reference, so the JSON is dropped only when the request still holds the
            // exact object the ad was built from.
            if (request.getResponseJson() == ad.getJsonData()) {
                request.setResponseJson(null);
            }
        }

        public boolean isCurrentRequest(RewardedVideoRequest request, RewardedVideoAd ad) {
            // A request with no response counts as current for any ad; otherwise a null ad gives
            // false, and a non-null ad must have an id equal to the response's "id" field.
            return request.getResponseJson() == null || (ad != null && request.getResponseJson().optString("id").equals(ad.getId()));
        }

        public void reloadAfterFinish(RewardedVideoRequest request, RewardedVideoAd ad) {
            // Starts a new load only while emptyCallbacks is paused.
            if (emptyCallbacks.isPaused()) {
                emptyCallbacks.loadAds(Appodeal.applicationContext);
            }
        }

        public boolean canReuse(RewardedVideoRequest request, RewardedVideoAd ad) {
            // Also reusable when the first pending JSON is the same object as the response JSON.
            return super.canReuse(request, ad) || request.peekPendingJson(0) == request.getResponseJson();
        }

        public void onRewardedShown(RewardedVideoRequest request, RewardedVideoAd ad) {
            ad.getStats().setRewardedShowing(true);
            // Requests that auto-load are skipped; for the others, a load starts only if there is
            // no current request or the current one allows fetching.
            if (!request.isAutoLoad() && emptyCallbacks.isPaused()) {
                RewardedVideoRequest currentRequest = (RewardedVideoRequest) emptyCallbacks.getCurrentRequest();
                if (currentRequest == null || currentRequest.isFetchAllowed()) {
                    emptyCallbacks.loadAds(Appodeal.applicationContext);
                }
            }
        }

        @Override
        public boolean isRewarded() {
            return true;
        }
    }

    public static class RewardedVideoController extends AdTypeController<RewardedVideoAd, RewardedVideoRequest, RewardedVideoSettings> {
        public RewardedVideoController(AdTypeListener<RewardedVideoAd, RewardedVideoRequest, ?> listener) {
            super(listener, AdType.Rewarded, NetworkRegistry.Holder.getInstance());
        }

        @Override
        public void autoLoad(Activity activity) {
            // Loads only when the type is enabled, auto caching is on, and there is no current
            // request or the current one allows fetching.
            if (isEnabled()) {
                if (isAutoCache()) {
                    RewardedVideoRequest current = getCurrentRequest();
                    if (current == null || current.isFetchAllowed()) {
                        load(activity);
                    }
                }
            }
        }

        @Override
        public void initialize(Context context) {
            // Goes through the static initRewardedVideo, which calls the two-argument initialize
            // on the shared controller with fresh settings.
            initRewardedVideo(context, new RewardedVideoSettings());
        }

        @Override
        public void applyConfig(JSONObject config) {
            // When the key is absent, maxDuration keeps its previous value.
            if (config.has("max_duration")) {
                maxDuration = config.optInt("max_duration", 0);
            }
        }

        @Override
        public RewardedVideoRequest createRequest(RewardedVideoSettings settings) {
            return new RewardedVideoRequest(settings);
        }

        @Override
        public RewardedVideoAd createAd(RewardedVideoRequest request, AdNetwork<?> adNetwork, AdController adController) {
            return new RewardedVideoAd(request, adNetwork, adController);
        }

        // While a network still shows a rewarded ad, the response is attached to the last request instead
        @Override
        public boolean onNetworkResponse(AdNetwork network, JSONObject networkResponse, String adId, boolean showResult) {
            RewardedVideoRequest current;
            // The default handling runs for show results, a null network, a network not showing a
            // rewarded ad, or when getRequests() holds at most one entry.
            if (showResult || network == null || !network.isRewardedShowing() || getRequests().size() <= 1) {
                return super.onNetworkResponse(network, networkResponse, adId, showResult);
            }
            // Example: with two requests and a network still showing, a response whose adId
            // matches the showing ad is stored on the last request, and then
            // loadPendingAd(lastRequest, 0, false, false) runs.
            RewardedVideoRequest lastRequest = getLastRequest();
            current = getShowingRequest();
            if (lastRequest == null || current == null || current.getCurrentAd() == null) {
                return super.onNetworkResponse(network, networkResponse, adId, showResult);
            }
            // adId must not be null on this path. The response is attached only when it
            // names the current ad, but the result is dispatched with index 0 and true returned
            // either way.
            if (adId.equals(current.getCurrentAd().getId())) {
                lastRequest.setResponseJson(networkResponse);
            }
            RewardedVideoFacade.dispatchRewardedResult(lastRequest, 0, false, false);
            return true;
        }

        // A lone pending response stays valid only while its network is showing a rewarded ad
        @Override
        public boolean hasPendingAd(RewardedVideoRequest request, int jsonIndex) {
            // The default check is used unless the request has exactly one pending JSON and its
            // response is that same object at jsonIndex.
            if (request.getPendingJsonCount() != 1 || request.getResponseJson() == null || request.getResponseJson() != request.peekPendingJson(jsonIndex)) {
                return super.hasPendingAd(request, jsonIndex);
            }
            // The response's "status" field is the key used to look up the network; a missing or
            // empty value means no pending ad.
            String networkKey = request.getResponseJson().optString("status");
            if (TextUtils.isEmpty(networkKey)) {
                return false;
            }
            AdNetwork network = getNetworks().getNetwork(networkKey);
            return network != null && network.isRewardedShowing();
        }

        @Override
        public String getDisabledKey() {
            // Name of the flag that marks rewarded video as disabled.
            return "rewarded_video_disabled";
        }
    }

    public static class RewardedVideoSettings extends AdSettings<RewardedVideoSettings> {
        public RewardedVideoSettings() {
            // The debug name matches the one given to the placement in getDebugPlacement, and
            // getPlacementName reads it back.
            super("rewarded_video", "debug_rewarded_video");
        }
    }
}
