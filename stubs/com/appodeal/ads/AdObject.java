// Stands in for Appodeal's base ad object: one waterfall entry that its network loads and shows.
package com.appodeal.ads;

import app.ads.manager.NetworkRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class AdObject {
    protected final AdNetwork<?> network;
    JSONObject json;
    NetworkRequest record;

    protected AdObject(AdNetwork<?> network) {
        this.network = network;
    }

    void attach(JSONObject json) {
        this.json = json;
        this.record = new NetworkRequest(json.optString("id"), json.optString("status"));
    }

    public JSONObject getJsonData() {
        return json;
    }

    public NetworkRequest getNetworkRequest() {
        return record;
    }

    public String getId() {
        return json == null ? null : json.optString("id");
    }

    public double getEcpm() {
        return json == null ? 0 : json.optDouble("ecpm", 0);
    }

    // Only an ad that names its eCPM is held to the eCPM rules.
    public boolean hasEcpm() {
        return json != null && json.has("ecpm");
    }

    // The keys the ad is indexed under: its id and the entry's "keys".
    public List<String> getKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(getId());
        JSONArray array = json == null ? null : json.optJSONArray("keys");
        for (int i = 0; array != null && i < array.length(); i++) {
            keys.add(array.optString(i));
        }
        return keys;
    }

    // The placeholder ad holds nothing to release.
    public void destroy() {
    }
}
