// Stand-in for the Appodeal SDK's waterfall: the result entries of one load.
package com.appodeal.ads;

import java.util.List;

import org.json.JSONObject;

public class Waterfall {

    public static class Result {
        private final List<JSONObject> precacheResults;
        private final List<JSONObject> requestResults;

        public Result(List<JSONObject> precacheResults, List<JSONObject> requestResults) {
            this.precacheResults = precacheResults;
            this.requestResults = requestResults;
        }

        public List<JSONObject> getPrecacheResults() {
            return precacheResults;
        }

        public List<JSONObject> getRequestResults() {
            return requestResults;
        }
    }
}
