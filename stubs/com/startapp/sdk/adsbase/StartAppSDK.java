// Stand-in for StartApp's StartAppSDK: the stand-in ads need no set-up, return ads or consent.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    private StartAppSDK() {
    }

    /**
     * Empty here; StartApp's init sets up the SDK.
     */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }

    public static void enableReturnAds(boolean enabled) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
