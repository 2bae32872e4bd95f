// Stand-in for Google Mobile Ads' InterstitialAd: a placeholder full-screen ad, shown once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import standin.PlaceholderAd;

public class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd() {
    }

    /**
     * Ignores the unit id and request, and loads a placeholder instead of a network ad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        PlaceholderAd.load(() -> loadCallback.onAdLoaded(new InterstitialAd()),
                () -> loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill")));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (shown) {
            PlaceholderAd.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad was already shown")));
            return;
        }
        shown = true;
        // Reports no clicks or impressions, unlike the real callback.
        PlaceholderAd.showFullScreen(activity, () -> callback.onAdShowedFullScreenContent(), null,
                () -> callback.onAdDismissedFullScreenContent());
    }
}
