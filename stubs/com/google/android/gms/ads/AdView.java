// Stand-in for Google Mobile Ads' AdView: a banner view that loads a placeholder ad into itself.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.PlaceholderAd;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Size and unit id go unchecked here, while the real AdView throws when either is unset.
     */
    public void loadAd(AdRequest request) {
        PlaceholderAd.load(() -> {
            removeAllViews();
            addView(PlaceholderAd.banner(getContext(), () -> adListener.onAdOpened()));
        }, () -> adListener.onAdFailedToLoad(new LoadAdError(3, "No fill")));
    }
}
