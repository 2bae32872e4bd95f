/*
 * Keeps the shared loading state for one ad type: JSON ad entries waiting to be loaded, the ad
 * objects that come back, and the network requests made for them. JSON entries enter through
 * setResponseJson or addPendingJson. They are read by peekJsonAd or taken by pollJsonAd, and the
 * secondary queue is preferred when precache is asked for. Loaded ad objects are tracked in three
 * lists plus adsById, which indexes each ad under its keys and keeps the highest eCPM per key;
 * getAdById and setCurrentAdById read that index. setRequestActive brackets a load cycle, stamping
 * start and end times and cancelling any request still without a result when the cycle ends, and
 * buildStats reports those times and the finished requests.
 */
package app.ads.manager;

import android.text.TextUtils;

import com.appodeal.ads.AdType;
import com.appodeal.ads.AdUnit;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AdObject;
import com.appodeal.ads.LoadingError;
import com.appodeal.ads.RequestResult;
import com.appodeal.ads.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Base manager class for all Appodeal ad types.
 * Manages lifecycle, JSON loading, ad caching, and loaded ad pool.
 *
 * @param <AdObjectType> concrete ad object type (must extend AdObject)
 */
public abstract class AdTypeManager<AdObjectType extends AdObject> {

    /**
     * Set only from AdSettings in the constructor, as no setter exists here; while it is true,
     * isFetchAllowed always returns false.
     */
    public boolean autoLoad;
    public JSONObject responseJson;
    public double minPrice;
    public String placementName;
    public boolean loggingEnabled;
    public boolean skipEnabled;
    public boolean preloadEnabled;
    /**
     * A random UUID per instance, so two managers of the same ad type can be told apart.
     */
    public String instanceId;

    /**
     * These three lists are copy-on-write, so each iterator works on a snapshot; that is why
     * removeLoadedAdForUnit can remove from loadedAds inside its own for-each loop without a
     * ConcurrentModificationException.
     */
    public final List<AdObjectType> loadedAds = new CopyOnWriteArrayList<>();
    public final List<AdObjectType> preloadedAds = new CopyOnWriteArrayList<>();
    public final List<AdObjectType> cachedAds = new CopyOnWriteArrayList<>();
    /**
     * One ad may sit under several keys (see indexAdByKeys), so removeAdById and clearAdCaches
     * walk the values rather than doing a single key lookup.
     */
    public final Map<String, AdObjectType> adsById = new HashMap<>();

    public AdObjectType currentAd;
    /**
     * Null means no start time has been set; getStartTimeOrMinusOne turns that into -1.
     */
    public Long startTimeMs;

    public boolean loadingInProgress;
    public boolean prefetching;
    public boolean paused;
    public boolean reloadPending;
    public boolean inErrorState;
    public boolean expired;
    public boolean destroyed;
    public boolean initialized;
    public boolean keepCachedData;

    public JSONObject config;
    public long lastErrorTime;
    public long lastExpireTime;
    public long lastPauseTime;
    public long lastLoadStartTime;
    public long lastLoadEndTime;

    /**
     * Both JSON queues are replaced wholesale by restoreJsonAds, so code outside this class should
     * re-read them through the getters rather than keep an old list reference.
     */
    public List<JSONObject> pendingJsonAds = new ArrayList<>(0);
    public List<JSONObject> secondaryJsonAds = new ArrayList<>(0);
    public ArrayList<NetworkRequest> pendingRequests = new ArrayList<>();
    /**
     * An anonymous subclass with no overrides, so it uses AdSelector's own behaviour;
     * resolveWinner drives it and dismissCurrentAd resets it.
     */
    public AdSelector<AdObjectType> selector = new AdSelector<AdObjectType>() {};
    /**
     * Changed only through setRequestActive, whose false-to-true and true-to-false edges set
     * lastLoadStartTime and lastLoadEndTime.
     */
    public boolean requestActive;

    /**
     * With null settings, autoLoad and keepCachedData keep Java's default of false; minPrice
     * starts at 0.0, and placementName, config, responseJson and currentAd start as null.
     */
    public AdTypeManager(AdSettings adSettings) {
        this.loggingEnabled = false;
        this.skipEnabled = false;
        this.preloadEnabled = false;
        this.lastErrorTime = 0L;
        this.lastExpireTime = 0L;
        this.lastPauseTime = 0L;
        this.lastLoadStartTime = 0L;
        this.lastLoadEndTime = 0L;
        this.destroyed = false;
        this.instanceId = UUID.randomUUID().toString();
        this.startTimeMs = null;
        this.expired = false;
        this.initialized = false;
        this.paused = false;
        this.loadingInProgress = false;
        this.prefetching = false;
        this.requestActive = false;
        this.reloadPending = false;
        if (adSettings != null) {
            this.autoLoad = adSettings.isAutoLoad();
            this.keepCachedData = adSettings.isKeepCachedData();
        }
    }

    public boolean isPaused() {
        return this.paused;
    }

    public AdObjectType getCurrentAd() {
        return this.currentAd;
    }

    public boolean isAutoLoad() {
        return this.autoLoad;
    }

    public boolean hasCachedAds() {
        return !this.cachedAds.isEmpty();
    }

    public void setReloadPending(boolean reloadPending) {
        this.reloadPending = reloadPending;
    }

    public void setStartTimeMs(Long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    /**
     * An ad counts as valid only when it is non-null, has a NetworkRequest and has a non-empty id;
     * markAdRequestTime and markAdLoaded do nothing for any other ad.
     */
    public final boolean isValidAd(AdObjectType adObjecttype) {
        return (adObjecttype == null || adObjecttype.getNetworkRequest() == null || TextUtils.isEmpty(adObjecttype.getId())) ? false : true;
    }

    public final void addPendingJson(JSONObject jSONObject) {
        this.pendingJsonAds.add(jSONObject);
    }

    public long getLastExpireTime() {
        return this.lastExpireTime;
    }

    public JSONObject getConfig() {
        return this.config;
    }

    public List<AdObjectType> getLoadedAds() {
        return this.loadedAds;
    }

    /**
     * The error state wins: a manager that is loading but in error reports not busy.
     */
    public boolean isBusy() {
        return !this.inErrorState && (this.loadingInProgress || this.prefetching);
    }

    /**
     * The timestamp is recorded on both pausing and unpausing, so lastPauseTime marks the last
     * change of the flag.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        this.lastPauseTime = System.currentTimeMillis();
    }

    /**
     * Removes every entry whose ad has this id, so an ad indexed under three keys loses all three
     * entries; an ad with a null id throws inside equals, which is caught and logged and stops the
     * scan.
     */
    public void removeAdById(String id) {
        try {
            Iterator<AdObjectType> it = this.adsById.values().iterator();
            while (it.hasNext()) {
                if (it.next().getId().equals(id)) {
                    it.remove();
                }
            }
        } catch (Exception e) {
            Log.log(e);
        }
    }

    public void removeCachedAd(AdObjectType adObjecttype) {
        this.cachedAds.remove(adObjecttype);
    }

    public boolean hasPendingJson() {
        return !this.pendingJsonAds.isEmpty();
    }

    public Map<String, AdObjectType> getAdsById() {
        return this.adsById;
    }

    public Long getStartTimeMs() {
        return this.startTimeMs;
    }

    /**
     * Because && binds tighter than ||, this reads !autoLoad && ((not loading and not fresh) ||
     * inErrorState); for example, with autoLoad off, loading in progress and inErrorState set, it
     * returns true.
     */
    public boolean isFetchAllowed() {
        return !isAutoLoad() && (!this.loadingInProgress && !isRequestFresh() || this.inErrorState);
    }

    public int getTotalJsonCount() {
        return this.pendingJsonAds.size() + this.secondaryJsonAds.size();
    }

    public final void stampRequestTime(NetworkRequest networkRequest) {
        networkRequest.setFinishTime(System.currentTimeMillis());
    }

    public boolean isExpired() {
        return this.expired;
    }

    /**
     * The comparison is strict and the list may be empty: with cached eCPMs 2.0 and 3.0, a
     * candidate at 3.0 gives false and one at 2.5 gives true, while no cached ads gives false.
     */
    public boolean hasBetterCachedAd(AdObjectType adObjecttype) {
        Iterator<AdObjectType> it = this.cachedAds.iterator();
        while (it.hasNext()) {
            if (it.next().getEcpm() > adObjecttype.getEcpm()) {
                return true;
            }
        }
        return false;
    }

    public void failRequest(NetworkRequest networkRequest, LoadingError loadingError) {
        // A null error is recorded as RequestResult.Exception, so the request always ends with a
        // result.
        networkRequest.setRequestResult(loadingError != null ? loadingError.getRequestResult() : RequestResult.Exception);
        stampRequestTime(networkRequest);
    }

    // A running request counts as fresh for two minutes after it started.
    public boolean isRequestFresh() {
        return this.requestActive && System.currentTimeMillis() - this.lastLoadStartTime <= 120000;
    }

    public boolean isPrefetching() {
        return this.prefetching;
    }

    /**
     * Only the upper bound is checked; a negative index reaches List.get and throws
     * IndexOutOfBoundsException.
     */
    public JSONObject peekPendingJson(int i) {
        if (i < this.pendingJsonAds.size()) {
            return this.pendingJsonAds.get(i);
        }
        return null;
    }

    /**
     * Only the first loaded ad whose id matches the unit's id is removed, and the method returns
     * right after it.
     */
    public void removeLoadedAdForUnit(AdUnit adUnit) {
        if (adUnit == null) {
            return;
        }
        for (AdObjectType adObjecttype : this.loadedAds) {
            if (adObjecttype.getId().equals(adUnit.getId())) {
                this.loadedAds.remove(adObjecttype);
                return;
            }
        }
        this.pendingRequests.remove(adUnit);
    }

    /**
     * Falls back to the current ad when the id is null or not indexed, so the result can be null
     * only if currentAd is null too.
     */
    public AdObjectType getAdById(String id) {
        return (id == null || !containsAdId(id)) ? getCurrentAd() : this.adsById.get(id);
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    /**
     * True while a load or prefetch runs, or when the id is already indexed in adsById.
     */
    public boolean canRequestPlacement(String id) {
        return isLoadingInProgress() || isPrefetching() || containsAdId(id);
    }

    public void addRequest(NetworkRequest networkRequest) {
        this.pendingRequests.add(networkRequest);
    }

    public long getLastPauseTime() {
        return this.lastPauseTime;
    }

    public void addCachedAd(AdObjectType adObjecttype) {
        this.cachedAds.add(adObjecttype);
    }

    public void onAdReady(AdObjectType adObjecttype) {
    }

    /**
     * Returns false only when every key in getKeys() is indexed and each indexed ad passes the
     * eCPM check. The first unindexed key, or the first indexed ad that fails the check, returns
     * true; a failing ad is dropped from adsById first. If the flag is false or an exception is
     * thrown, the result stays true.
     */
    public boolean checkEcpmRules(AdObjectType adObjecttype, AdEcpmRules.EcpmChecker ecpmChecker, AdType adType) {
        boolean result = true;
        try {
            if (adObjecttype.hasEcpm()) {
                boolean allMatched = true;
                for (int i = 0; i < adObjecttype.getKeys().size(); i++) {
                    String key = adObjecttype.getKeys().get(i);
                    if (!containsAdId(key)) {
                        return true;
                    }
                    AdObjectType indexedAd = this.adsById.get(key);
                    if (indexedAd != null && !ecpmChecker.isEcpmAllowed(Appodeal.applicationContext, adType, indexedAd.getEcpm())) {
                        removeAdById(indexedAd.getId());
                        return true;
                    }
                    allMatched = false;
                }
                // With an empty key list the loop never runs, so allMatched stays true and the
                // method returns true.
                result = allMatched;
            }
        } catch (Exception e) {
            Log.log(e);
        }
        return result;
    }

    /**
     * Marks the request start; markAdLoaded or failRequest later sets the finish time through
     * stampRequestTime.
     */
    public void markAdRequestTime(AdObjectType adObjecttype) {
        if (isValidAd(adObjecttype)) {
            adObjecttype.getNetworkRequest().setStartTime(System.currentTimeMillis());
        }
    }

    public boolean isLoggingEnabled() {
        return this.loggingEnabled;
    }

    public void setCurrentAd(AdObjectType adObjecttype) {
        this.currentAd = adObjecttype;
    }

    public abstract AdType getAdType();

    public String getPlacementName() {
        return this.placementName;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    /**
     * destroy() is called once per map entry, so an ad indexed under several keys is destroyed
     * once per key; null values are skipped but their entries are still removed.
     */
    public void clearAdCaches() {
        try {
            Iterator<AdObjectType> it = this.adsById.values().iterator();
            while (it.hasNext()) {
                AdObjectType adObjecttype = it.next();
                if (adObjecttype != null) {
                    adObjecttype.destroy();
                }
                it.remove();
            }
        } catch (Exception e) {
            Log.log(e);
        }
    }

    /**
     * Duplicates are rejected with List.contains, that is by equals(), and null is ignored.
     */
    public void addLoadedAd(AdObjectType adObjecttype) {
        if (adObjecttype == null) {
            return;
        }
        if (!this.loadedAds.contains(adObjecttype)) {
            this.loadedAds.add(adObjecttype);
        }
    }

    public boolean isInErrorState() {
        return this.inErrorState;
    }

    public JSONObject peekJsonAd(boolean precache) {
        List<JSONObject> list;
        // Prefers the head of secondaryJsonAds when precache is set, then the head of pendingJsonAds.
        // It returns null when both are empty and never removes anything.
        JSONObject jSONObject = (!precache || (list = this.secondaryJsonAds) == null || list.size() <= 0) ? null : this.secondaryJsonAds.get(0);
        return (jSONObject != null || (list = this.pendingJsonAds) == null || list.size() <= 0) ? jSONObject : this.pendingJsonAds.get(0);
    }

    public void onStatsCollected(AdStatsHolder.AdStats.AdStatsBuilder adStatsBuilder) {
    }

    /**
     * Does nothing while currentAd is null; otherwise it also resets the selector and clears both
     * loading flags, so isBusy reports false afterwards.
     */
    public void dismissCurrentAd() {
        AdObjectType adObjecttype = this.currentAd;
        if (adObjecttype != null) {
            adObjecttype.destroy();
            this.currentAd = null;
            this.selector.reset();
            this.loadingInProgress = false;
            this.prefetching = false;
        }
    }

    /**
     * Records a successful result and the finish time; an invalid ad leaves its request untouched.
     */
    public void markAdLoaded(AdObjectType adObjecttype) {
        if (isValidAd(adObjecttype)) {
            adObjecttype.getNetworkRequest().setRequestResult(RequestResult.Successful);
            stampRequestTime(adObjecttype.getNetworkRequest());
        }
    }

    public void clearAll() {
        if (this.loggingEnabled) {
            this.pendingJsonAds.clear();
            this.secondaryJsonAds.clear();
            this.cachedAds.clear();
            this.loadedAds.clear();
            this.preloadedAds.clear();
            this.pendingRequests.clear();
            this.destroyed = true;
            // dismissCurrentAd runs before clearAdCaches, so the current ad is destroyed and the
            // selector reset before the index is emptied.
            dismissCurrentAd();
            clearAdCaches();
        }
    }

    public boolean containsAdId(String id) {
        return this.adsById.containsKey(id);
    }

    public JSONObject getResponseJson() {
        return this.responseJson;
    }

    /**
     * A non-null response is also queued at the tail of pendingJsonAds; setting null clears only
     * the stored response and leaves the queue as it is.
     */
    public void setResponseJson(JSONObject jSONObject) {
        this.responseJson = jSONObject;
        if (jSONObject != null) {
            addPendingJson(jSONObject);
        }
    }

    public boolean isKeepCachedData() {
        return this.keepCachedData;
    }

    public boolean isLoadingInProgress() {
        return this.loadingInProgress;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    /**
     * Loading is reported as true when either loadingInProgress or prefetching is set.
     */
    public AdStatsHolder.AdStats.AdStatsBuilder buildStats() {
        AdStatsHolder.AdStats.AdStatsBuilder builder = AdStatsHolder.AdStats.newBuilder();
        builder.setLoadStartTime(this.lastLoadStartTime);
        builder.setLoadEndTime(this.lastLoadEndTime);
        boolean loading = true;
        if (!this.loadingInProgress && !this.prefetching) {
            loading = false;
        }
        builder.setLoading(loading);
        builder.setPreloadEnabled(this.preloadEnabled);
        // Requests that have no result yet are left out of the stats.
        for (NetworkRequest networkRequest : this.pendingRequests) {
            if (networkRequest.getRequestResult() != null) {
                builder.addRequest(networkRequest.getStats());
            }
        }
        // The subclass hook runs last, so it sees and can add to the values set above.
        onStatsCollected(builder);
        return builder;
    }

    public void removeRequest(NetworkRequest networkRequest) {
        this.pendingRequests.remove(networkRequest);
    }

    /**
     * Nothing is logged for a null unit or a unit that timed out, or once the manager is
     * initialized or in error state.
     */
    public final void logNetworkError(AdUnit adUnit, String message) {
        if (adUnit == null) {
            return;
        }
        if (adUnit.getRequestResult() == RequestResult.TimeOutReached) {
            return;
        }
        if (isInitialized() || isInErrorState()) {
            return;
        }
        // For example, a status and message "no fill" log as the status in camel case, then " - no
        // fill", under the ad type's display name.
        Log.log(getAdType().getDisplayName(), "Network Error", String.format("%s - %s", com.appodeal.ads.AppodealUtils.toCamelCase(adUnit.getStatus()), message));
    }

    /**
     * Passes false for preloadEnabled, so ending a cycle through this method leaves preloadEnabled
     * false.
     */
    public void updateRequest(com.appodeal.ads.AdTypeController<AdObjectType, ?, ?> loader, boolean active) {
        setRequestActive(loader, active, false);
    }

    public List<JSONObject> getSecondaryJsonAds() {
        return this.secondaryJsonAds;
    }

    public List<JSONObject> getPendingJsonAds() {
        return this.pendingJsonAds;
    }

    /**
     * Takes from secondaryJsonAds only when precache is set and index i exists there, otherwise
     * from pendingJsonAds; it returns null if neither has index i. The entry is consumed unless
     * keepCachedData is set, and finished then empties both lists.
     */
    public JSONObject pollJsonAd(int i, boolean precache, boolean finished) {
        JSONObject jSONObject;
        // For example, with precache set, one secondary entry and i = 1, the secondary list is too
        // short, so index 1 of pendingJsonAds is used if it exists.
        if (!precache || this.secondaryJsonAds.size() <= i) {
            if (this.pendingJsonAds.size() > i) {
                jSONObject = this.pendingJsonAds.get(i);
                if (!this.keepCachedData) {
                    this.pendingJsonAds.remove(i);
                }
            } else {
                jSONObject = null;
            }
        } else {
            jSONObject = this.secondaryJsonAds.get(i);
            if (!this.keepCachedData) {
                this.secondaryJsonAds.remove(i);
            }
        }
        // With keepCachedData set nothing is ever removed here, not even when finished is true.
        if (finished && !this.keepCachedData) {
            this.pendingJsonAds.clear();
            this.secondaryJsonAds.clear();
        }
        return jSONObject;
    }

    /**
     * Only a change of state has side effects; calling with the same value again just stores it
     * and leaves the timestamps alone.
     */
    public void setRequestActive(com.appodeal.ads.AdTypeController<AdObjectType, ?, ?> loader, boolean active, boolean preloadEnabled) {
        boolean wasActive = this.requestActive;
        if (!wasActive && active) {
            this.lastLoadStartTime = System.currentTimeMillis();
            // Starting a cycle clears preloadEnabled; it is set again only from the argument when
            // the cycle ends.
            this.preloadEnabled = false;
        } else if (wasActive && !active) {
            this.lastLoadEndTime = System.currentTimeMillis();
            this.preloadEnabled = preloadEnabled;
            // Every request still without a result when the cycle ends is marked Canceled, stamped
            // with a finish time and logged through the loader as a "Cancel" event.
            for (NetworkRequest networkRequest : this.pendingRequests) {
                if (networkRequest.getRequestResult() == null) {
                    failRequest(networkRequest, LoadingError.Canceled);
                    loader.logEvent("Cancel", networkRequest, null);
                }
            }
        }
        this.requestActive = active;
    }

    /**
     * True only while prefetching, with no load in progress and no error state.
     */
    public boolean isShowAllowed() {
        return (this.inErrorState || this.loadingInProgress || !this.prefetching) ? false : true;
    }

    public void setConfig(JSONObject jSONObject) {
        this.config = jSONObject;
    }

    public long getLastErrorTime() {
        return this.lastErrorTime;
    }

    /**
     * Compares by reference, not equals(), and a null argument or null current ad gives false.
     */
    public boolean isCurrentAd(AdObject adObject) {
        return (adObject == null || this.currentAd == null || adObject != this.currentAd) ? false : true;
    }

    /**
     * The current ad may become the existing current ad or null when the id is not indexed, via
     * getAdById's fallback.
     */
    public AdObjectType setCurrentAdById(String id) {
        AdObjectType adObjecttype = getAdById(id);
        setCurrentAd(adObjecttype);
        return adObjecttype;
    }

    public boolean hasSecondaryJsonAds() {
        return !this.secondaryJsonAds.isEmpty();
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    public boolean isSkipEnabled() {
        return this.skipEnabled;
    }

    public boolean containsCachedAd(AdObjectType adObjecttype) {
        return this.cachedAds.contains(adObjecttype);
    }

    /**
     * With both message and code the text becomes "(code) message", for example "(3) no fill";
     * with a null message a fixed placeholder is used and the code is dropped; with a null code
     * the message is kept unchanged.
     */
    public void logProviderError(AdUnit adUnit, String message, Object code) {
        if (message != null && code != null) {
            message = "(" + code + ") " + message;
        } else if (message == null) {
            message = "(network not provided any appropriate text or code)";
        }
        logNetworkError(adUnit, message);
    }

    /**
     * Each key keeps the ad with the highest eCPM; on a tie the ad already indexed stays, so an
     * existing 1.5 is not replaced by a new 1.5, but is replaced by 1.6.
     */
    public void indexAdByKeys(AdObjectType adObjecttype) {
        try {
            for (int i = 0; i < adObjecttype.getKeys().size(); i++) {
                String key = adObjecttype.getKeys().get(i);
                AdObjectType indexedAd = this.adsById.get(key);
                if (indexedAd != null) {
                    if (adObjecttype.getEcpm() > indexedAd.getEcpm()) {
                        this.adsById.put(key, adObjecttype);
                    }
                } else {
                    this.adsById.put(key, adObjecttype);
                }
            }
        } catch (Exception e) {
            Log.log(e);
        }
    }

    public double getMinPrice() {
        return this.minPrice;
    }

    public void addPreloadedAd(AdObjectType adObjecttype) {
        if (adObjecttype == null) {
            return;
        }
        if (!this.preloadedAds.contains(adObjecttype)) {
            this.preloadedAds.add(adObjecttype);
        }
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public Long getStartTimeOrMinusOne() {
        return this.startTimeMs == null ? -1L : this.startTimeMs;
    }

    public List<AdObjectType> getCachedAds() {
        return this.cachedAds;
    }

    /**
     * Only loaded and preloaded ads count; cachedAds is not checked here.
     */
    public boolean hasAnyAds() {
        return (this.loadedAds.isEmpty() && this.preloadedAds.isEmpty()) ? false : true;
    }

    public List<AdObjectType> getPreloadedAds() {
        return this.preloadedAds;
    }

    /**
     * Leaves initialized, destroyed, requestActive, preloadEnabled and all timestamps unchanged.
     */
    public void resetFlags() {
        this.inErrorState = false;
        this.loggingEnabled = false;
        this.prefetching = false;
        this.loadingInProgress = false;
        this.skipEnabled = false;
        this.reloadPending = false;
        this.expired = false;
        this.paused = false;
    }

    /**
     * pendingJsonAds must not be empty, or remove(-1) throws; the last entry is dropped and the
     * new one put at the head, so [A, B, C] with D becomes [D, A, B] and the size stays the same.
     */
    public void prioritizeJson(JSONObject jSONObject) {
        List<JSONObject> list = this.pendingJsonAds;
        list.remove(list.size() - 1);
        this.pendingJsonAds.add(0, jSONObject);
    }

    public void setLoadingInProgress(boolean loadingInProgress) {
        this.loadingInProgress = loadingInProgress;
    }

    /**
     * Replaces both queues with the stored ones, discarding whatever was queued before.
     */
    public void restoreJsonAds(JsonAdStorage.StoredAds storedAds) {
        this.pendingJsonAds = storedAds.getPendingAds();
        this.secondaryJsonAds = storedAds.getSecondaryAds();
    }

    public void removeLoadedAd(AdObjectType adObjecttype) {
        this.loadedAds.remove(adObjecttype);
    }

    public void setPrefetching(boolean prefetching) {
        this.prefetching = prefetching;
    }

    public boolean isReloadPending() {
        return this.reloadPending;
    }

    /**
     * The timestamp is written on both setting and clearing the error flag.
     */
    public void setInErrorState(boolean inErrorState) {
        this.inErrorState = inErrorState;
        this.lastErrorTime = System.currentTimeMillis();
    }

    public void setSkipEnabled(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
    }

    public void markInitialized() {
        this.initialized = true;
    }

    /**
     * Lets the selector compare the candidate against this manager's state, and returns the
     * candidate itself when the selector picks no winner.
     */
    public AdObjectType resolveWinner(AdObjectType adObjecttype) {
        this.selector.select(this, adObjecttype);
        return this.selector.getWinner() != null ? this.selector.getWinner() : adObjecttype;
    }

    public int getPendingJsonCount() {
        return this.pendingJsonAds.size();
    }

    /**
     * The timestamp is written on both setting and clearing the expired flag.
     */
    public void setExpired(boolean expired) {
        this.expired = expired;
        this.lastExpireTime = System.currentTimeMillis();
    }

    public String getInstanceId() {
        return this.instanceId;
    }
}
