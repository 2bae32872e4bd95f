// Stand-in for Google Mobile Ads' MobileAds: initialisation completes on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import standin.PlaceholderAd;

public class MobileAds {
    private MobileAds() {
    }

    /**
     * Completes at once, while the real one initialises adapters first.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        PlaceholderAd.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
