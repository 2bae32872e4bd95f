/*
 * Carries two lists of stored ad JSON, pending and secondary, to the code that restores them,
 * holding the lists it was given rather than copies of them.
 */
package app.ads.manager;

import org.json.JSONObject;

import java.util.List;

public class JsonAdStorage {
    /**
     * The stored ad lists, handed over as they are: whoever restores them mutates these lists.
     */
    public static class StoredAds {
        private final List<JSONObject> pendingAds;
        private final List<JSONObject> secondaryAds;

        public StoredAds(List<JSONObject> pendingAds, List<JSONObject> secondaryAds) {
            this.pendingAds = pendingAds;
            this.secondaryAds = secondaryAds;
        }

        public List<JSONObject> getPendingAds() {
            return pendingAds;
        }

        public List<JSONObject> getSecondaryAds() {
            return secondaryAds;
        }
    }
}
