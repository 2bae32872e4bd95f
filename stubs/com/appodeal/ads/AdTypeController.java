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

public abstract class j52QDWO8apj4<Ad extends CwtTzrvzyBbH2IRG6NlO, Req extends AdEntry<Ad>, S extends AdSettings<?>> extends AdController {
    float k4VbFdhS670IWHmAB;
    float MBtmN3WW3zp1kPo;
    boolean autoCache = true;

    private final wV2N6FICzh<Ad, Req, Object> listener;
    private final AdType adType;
    private final azZYypLDEBr342F1 networks;
    private final AdCallback adCallback;
    private final List<Req> requests = new CopyOnWriteArrayList<>();
    private Req currentRequest;
    private Req showingRequest;
    private S settings;
    private JSONObject config = new JSONObject();
    private boolean initialized;

    @SuppressWarnings("unchecked")
    public j52QDWO8apj4(wV2N6FICzh<Ad, Req, ?> callbacks, AdType adType, azZYypLDEBr342F1 networks) {
        this.listener = (wV2N6FICzh<Ad, Req, Object>) callbacks;
        this.adType = adType;
        this.networks = networks;
        this.adCallback = callbacks instanceof AdListenerBase ? ((AdListenerBase<?, ?>) callbacks).getAdCallback() : null;
        if (adCallback != null) {
            adCallback.setController(this);
        }
    }

    public abstract String IJBMNiEtx50M1YCAwkEue4zAiv6xn();

    public abstract void N3g6BZUKh8ygQY(Activity activity);

    public abstract Req UeA7igHBGDBC(S settings);

    public abstract void jxnCsuMfB1XQanZRznijdBp(JSONObject config);

    public abstract Ad Ul5CQH4NweI(Req request, AdNetwork<?> network, AdController controller);

    public abstract void bKiwgc6VWcP4ghFzfe98t(Context context);

    // Initialized, and the waterfall's config does not switch the type off.
    public boolean A6R1TKYaUaK0Q8IQNsz5RaAaSDXe() {
        return initialized && !config.optBoolean(IJBMNiEtx50M1YCAwkEue4zAiv6xn());
    }

    public boolean MBk1azxxYxGz1KQP1H() {
        return autoCache;
    }

    public Req J6R2a5Phj3phNjPQT8sskGvsIsdEj() {
        return currentRequest;
    }

    public Req cKg9ah9q81KXdiF6xgTis1dXkNVuu() {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    public Req x6RAAXLZgCl08scXa() {
        return showingRequest;
    }

    public List<Req> qrRDEQyHya() {
        return requests;
    }

    public azZYypLDEBr342F1 mUhr7beE73m() {
        return networks;
    }

    public S a0wjsIB1dvajr20oAdVq1cqIgp() {
        return settings;
    }

    public void izlRmgZr4UolahO(Context context, S settings) {
        this.settings = settings;
        initialized = true;
        if (MBk1azxxYxGz1KQP1H()) {
            jh4KAc1Ie4rl(context, settings);
        }
    }

    public void DqOk4WnmHZh5hPuvWPmrxfn(Activity activity) {
        if (settings == null) {
            bKiwgc6VWcP4ghFzfe98t(activity);
        } else {
            jh4KAc1Ie4rl(activity, settings);
        }
    }

    // Starts a request and fetches its waterfall; the host comes from -Dappodeal.waterfall.host.
    public void jh4KAc1Ie4rl(Context context, S settings) {
        final Req request = UeA7igHBGDBC(settings);
        requests.add(request);
        currentRequest = request;
        request.updateRequest(this, true);
        request.setLoadingInProgress(true);
        final String url = AppodealUtils.getWaterfallUrl(settings.getName());
        AppExecutors.networkExecutor.execute(() -> {
            JSONObject waterfall = null;
            HttpURLConnection connection = null;
            try {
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
            XydpSuoGorlwqUZRVuEufx8sodqiW.DjWBy32NAxcPjGvm72N92E(() -> onWaterfall(request, result));
        });
    }

    private void onWaterfall(Req request, JSONObject waterfall) {
        if (waterfall == null) {
            request.setInErrorState(true);
            stop(request);
            listener.N3g6BZUKh8ygQY(request, null, LoadingError.ConnectionError);
            return;
        }
        config = waterfall;
        ConfigStore.setConfig(waterfall);
        jxnCsuMfB1XQanZRznijdBp(waterfall);
        JSONArray ads = waterfall.optJSONArray("ads");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            request.addPendingJson(ads.optJSONObject(i));
        }
        xg0xN7SxrWFIYBa3Pbn(request, 0, false, false);
    }

    private void stop(Req request) {
        request.setLoadingInProgress(false);
        request.updateRequest(this, false);
    }

    public boolean A9qIpHkdC3xxJ(Req request, int index) {
        return request.peekPendingJson(index) != null;
    }

    // Loads the request's pending entry at index through its network, going down the waterfall until one fills.
    public void xg0xN7SxrWFIYBa3Pbn(final Req request, final int index, final boolean finished, final boolean precache) {
        if (!A9qIpHkdC3xxJ(request, index)) {
            stop(request);
            if (request.getLoadedAds().isEmpty()) {
                listener.N3g6BZUKh8ygQY(request, null, LoadingError.NoFill);
            }
            return;
        }
        JSONObject json = request.pollJsonAd(index, precache, finished);
        AdNetwork<?> network = networks.xg0xN7SxrWFIYBa3Pbn(json.optString("status"));
        final int next = request.isKeepCachedData() ? index + 1 : index;
        if (network == null) {
            xg0xN7SxrWFIYBa3Pbn(request, next, finished, precache);
            return;
        }
        final Ad ad = Ul5CQH4NweI(request, network, this);
        ad.attach(json);
        request.addRequest(ad.record);
        request.markAdRequestTime(ad);
        network.load(() -> {
            request.markAdLoaded(ad);
            request.addLoadedAd(ad);
            request.indexAdByKeys(ad);
            stop(request);
            listener.JsOlkpN0lVlGn(request, ad, null);
        }, () -> {
            request.failRequest(ad.record, LoadingError.NoFill);
            request.logProviderError(ad.record, "No fill", 204);
            xg0xN7SxrWFIYBa3Pbn(request, next, finished, precache);
        });
    }

    // A network's response for the ad adId goes to the request holding that ad.
    public boolean YgWAB45Bxuws5IhBq9(AdNetwork<?> network, JSONObject response, String adId, boolean showResult) {
        for (Req request : requests) {
            if (request.containsAdId(adId)) {
                request.setResponseJson(response);
                xg0xN7SxrWFIYBa3Pbn(request, 0, false, false);
                return true;
            }
        }
        return false;
    }

    public void BvbkmPllW9YowIxGT2FMgJXNo(String action, AdUnit unit, Object extra) {
        Log.log(adType.getDisplayName(), action, String.format("%s %s", unit.getStatus(), unit.getId()));
    }

    // The placement's show: the network presents the ad; its close ends the show and loads again when nothing is left.
    public boolean showAd(final Activity activity, Placement<Req, Ad> placement, final Req request, final Ad ad) {
        if (listener.t2YNodQ0ZHDQf386Jtycr1RS(request, ad, placement)) {
            return false;
        }
        request.setCurrentAd(ad);
        showingRequest = request;
        if (adCallback != null) {
            adCallback.onPlacementChanged(placement);
        }
        ad.network.show(activity, () -> listener.i1I7WycqCEtM78RFC(request, ad), () -> {
            request.removeLoadedAd(ad);
            listener.MBtmN3WW3zp1kPo(request, ad);
            listener.izlRmgZr4UolahO(request, ad);
            request.dismissCurrentAd();
            showingRequest = null;
            if (request != currentRequest && request.getLoadedAds().isEmpty()) {
                requests.remove(request);
            }
            if (currentRequest.getLoadedAds().isEmpty()) {
                N3g6BZUKh8ygQY(activity);
            }
        });
        return true;
    }
}
