/*
 * Process-wide mutable SDK flags; by default redirects are off and there is no extra session data.
 */
package app.ads.manager;

import org.json.JSONObject;

public class SdkState {

    public static boolean followRedirects;
    public static JSONObject extraSessionData;
}
