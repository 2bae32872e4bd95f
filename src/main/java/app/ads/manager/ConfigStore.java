/*
 * Holds one process-wide server config, which stays null until setConfig runs, so readers must
 * handle null.
 */
package app.ads.manager;

import org.json.JSONObject;

public class ConfigStore {

    private static JSONObject config;

    public static JSONObject getConfig() {
        return config;
    }

    public static void setConfig(JSONObject config) {
        ConfigStore.config = config;
    }
}
