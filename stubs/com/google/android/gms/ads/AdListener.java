// Stand-in for Google Mobile Ads' AdListener: the banner events AdView reports.
package com.google.android.gms.ads;

/**
 * Has only two of the real class's callbacks.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }
}
