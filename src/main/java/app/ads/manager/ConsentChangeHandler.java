/*
 * Logs the personalized-ads and data-collection flags that ConsentManager reports at the moment of
 * the call.
 */
package app.ads.manager;

import com.appodeal.ads.utils.Log;

public class ConsentChangeHandler {

    public static void handleConsentChange() {
        Log.log("Consent", "Change", String.format("personalized: %s, data collection: %s",
                ConsentManager.isPersonalizedAdsAllowed(), ConsentManager.isDataCollectionAllowed()));
    }
}
