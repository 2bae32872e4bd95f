// Stands in for Appodeal's ad type controller: fetches the type's waterfall, loads its ads through the networks and shows them.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import app.ads.manager.AdCallback;
import app.ads.manager.AdController;
import app.ads.manager.AdListenerBase;
import app.ads.manager.AdSettings;
import app.ads.manager.ConfigStore;
import app.ads.manager.Placement;

import com.appodeal.ads.utils.AppExecutors;
import com.appodeal.ads.utils.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import manager.AdEntry;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdTypeController<Ad extends AdObject, Req extends AdEntry<Ad>, S extends AdSettings<?>> extends AdController {
    float k4VbFdhS670IWHmAB;
    float MBtmN3WW3zp1kPo;
    boolean autoCache = true;

    private final AdTypeListener<Ad, Req, Object> listener;
    private final AdType adType;
    private final NetworkRegistry networks;
    private final AdCallback adCallback;
    private final List<Req> requests = new CopyOnWriteArrayList<>();
    private Req currentRequest;
    private Req showingRequest;
    private S settings;
    private JSONObject config = new JSONObject();
    private boolean initialized;

    @SuppressWarnings("unchecked")
    public AdTypeController(AdTypeListener<Ad, Req, ?> callbacks, AdType adType, NetworkRegistry networks) {
        this.listener = (AdTypeListener<Ad, Req, Object>) callbacks;
        this.adType = adType;
        this.networks = networks;
        this.adCallback = callbacks instanceof AdListenerBase ? ((AdListenerBase<?, ?>) callbacks).getAdCallback() : null;
        if (adCallback != null) {
            adCallback.setController(this);
        }
    }

    public abstract String getDisabledKey();

    public abstract void autoLoad(Activity activity);

    public abstract Req createRequest(S settings);

    public abstract void applyConfig(JSONObject config);

    public abstract Ad createAd(Req request, AdNetwork<?> network, AdController controller);

    public abstract void initialize(Context context);

    // Initialized, and the waterfall's config does not switch the type off.
    public boolean isEnabled() {
        return initialized && !config.optBoolean(getDisabledKey());
    }

    public boolean isAutoCache() {
        return autoCache;
    }

    public Req getCurrentRequest() {
        return currentRequest;
    }

    public Req getLastRequest() {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    public Req getShowingRequest() {
        return showingRequest;
    }

    public List<Req> getRequests() {
        return requests;
    }

    public NetworkRegistry getNetworks() {
        return networks;
    }

    public S getSettings() {
        return settings;
    }

    public void initialize(Context context, S settings) {
        this.settings = settings;
        initialized = true;
        if (isAutoCache()) {
            startRequest(context, settings);
        }
    }

    public void load(Activity activity) {
        if (settings == null) {
            initialize(activity);
        } else {
            startRequest(activity, settings);
        }
    }

    // Starts a request and fetches its waterfall; the host comes from -Dappodeal.waterfall.host.
    public void startRequest(Context context, S settings) {
        final Req request = createRequest(settings);
        requests.add(request);
        currentRequest = request;
        request.updateRequest(this, true);
        request.setLoadingInProgress(true);
        final String url = AppodealUtils.getWaterfallUrl(settings.getName());
        AppExecutors.networkExecutor.execute(() -> {
            JSONObject waterfall = null;
            HttpURLConnection connection = null;
            try {
                // Unlike the Appodeal SDK, which requests waterfalls from its own servers, this
                // stub sends the request over plain HTTP to the host in the
                // appodeal.waterfall.host system property, or to the loopback host when that
                // property is unset; it drops the built URL's host and keeps only its path and
                // query.
                String host = System.getProperty("appodeal.waterfall.host", "127.0.0.1");
                connection = (HttpURLConnection) new URL("http://" + host + new URL(url).getFile()).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    waterfall = new JSONObject(AppodealUtils.readStream(connection.getInputStream()));
                }
            } catch (Exception e) {
                Log.log(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            JSONObject result = waterfall;
            AppodealUtils.runOnMainThread(() -> onWaterfall(request, result));
        });
    }

    private void onWaterfall(Req request, JSONObject waterfall) {
        if (waterfall == null) {
            request.setInErrorState(true);
            stop(request);
            listener.onAdLoadFailed(request, null, LoadingError.ConnectionError);
            return;
        }
        config = waterfall;
        ConfigStore.setConfig(waterfall);
        applyConfig(waterfall);
        JSONArray ads = waterfall.optJSONArray("ads");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            request.addPendingJson(ads.optJSONObject(i));
        }
        loadPendingAd(request, 0, false, false);
    }

    private void stop(Req request) {
        request.setLoadingInProgress(false);
        request.updateRequest(this, false);
    }

    public boolean hasPendingAd(Req request, int index) {
        return request.peekPendingJson(index) != null;
    }

    // Loads the request's pending entry at index through its network, going down the waterfall until one fills.
    public void loadPendingAd(final Req request, final int index, final boolean finished, final boolean precache) {
        if (!hasPendingAd(request, index)) {
            stop(request);
            if (request.getLoadedAds().isEmpty()) {
                listener.onAdLoadFailed(request, null, LoadingError.NoFill);
            }
            return;
        }
        JSONObject json = request.pollJsonAd(index, precache, finished);
        AdNetwork<?> network = networks.getNetwork(json.optString("status"));
        final int next = request.isKeepCachedData() ? index + 1 : index;
        if (network == null) {
            loadPendingAd(request, next, finished, precache);
            return;
        }
        final Ad ad = createAd(request, network, this);
        ad.attach(json);
        request.addRequest(ad.record);
        request.markAdRequestTime(ad);
        network.load(() -> {
            request.markAdLoaded(ad);
            request.addLoadedAd(ad);
            request.indexAdByKeys(ad);
            stop(request);
            listener.onAdLoaded(request, ad, null);
        }, () -> {
            request.failRequest(ad.record, LoadingError.NoFill);
            request.logProviderError(ad.record, "No fill", 204);
            loadPendingAd(request, next, finished, precache);
        });
    }

    // A network's response for the ad adId goes to the request holding that ad.
    public boolean onNetworkResponse(AdNetwork<?> network, JSONObject response, String adId, boolean showResult) {
        for (Req request : requests) {
            if (request.containsAdId(adId)) {
                request.setResponseJson(response);
                loadPendingAd(request, 0, false, false);
                return true;
            }
        }
        return false;
    }

    public void logEvent(String action, AdUnit unit, Object extra) {
        Log.log(adType.getDisplayName(), action, String.format("%s %s", unit.getStatus(), unit.getId()));
    }

    // The placement's show: the network presents the ad; its close ends the show and loads again when nothing is left.
    public boolean showAd(final Activity activity, Placement<Req, Ad> placement, final Req request, final Ad ad) {
        if (listener.isAdShowBlocked(request, ad, placement)) {
            return false;
        }
        request.setCurrentAd(ad);
        showingRequest = request;
        if (adCallback != null) {
            adCallback.onPlacementChanged(placement);
        }
        ad.network.show(activity, () -> listener.onAdShown(request, ad), () -> {
            request.removeLoadedAd(ad);
            listener.onAdFinished(request, ad);
            listener.onAdClosed(request, ad);
            request.dismissCurrentAd();
            showingRequest = null;
            if (request != currentRequest && request.getLoadedAds().isEmpty()) {
                requests.remove(request);
            }
            if (currentRequest.getLoadedAds().isEmpty()) {
                autoLoad(activity);
            }
        });
        return true;
    }
}
