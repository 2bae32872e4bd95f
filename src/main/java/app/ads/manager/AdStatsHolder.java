/*
 * Builds a JSON stats object through chained setters, each writing one fixed key and returning the
 * builder.
 */
package app.ads.manager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdStatsHolder {
    public static class AdStats {
        public static AdStatsBuilder newBuilder() {
            return new AdStatsBuilder();
        }

        public static class AdStatsBuilder {
            private final JSONObject stats = new JSONObject();
            private final JSONArray requests = new JSONArray();

            public AdStatsBuilder setLoadStartTime(long time) {
                return put("load_start", time);
            }

            public AdStatsBuilder setLoadEndTime(long time) {
                return put("load_end", time);
            }

            public AdStatsBuilder setLoading(boolean loading) {
                return put("loading", loading);
            }

            public AdStatsBuilder setPreloadEnabled(boolean enabled) {
                return put("preload", enabled);
            }

            public AdStatsBuilder addRequest(JSONObject request) {
                requests.put(request);
                // The same array is stored again after every addition, so the value under
                // "requests" always holds every request added so far.
                return put("requests", requests);
            }

            public JSONObject build() {
                // Returns the builder's own object, not a copy, so later setter calls still change
                // it.
                return stats;
            }

            private AdStatsBuilder put(String key, Object value) {
                try {
                    stats.put(key, value);
                } catch (JSONException e) {
                    // JSONException is checked, so it is rethrown unchecked to keep the setters
                    // chainable.
                    throw new IllegalStateException(e);
                }
                return this;
            }
        }
    }
}
