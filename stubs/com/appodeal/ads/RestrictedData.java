// Stand-in for the Appodeal SDK's restricted-data view of the consent state.
package com.appodeal.ads;

import app.ads.manager.ConsentManager;

public class RestrictedData {

    public boolean isUserProtected() {
        return ConsentManager.requiresConsentDialog();
    }
}
