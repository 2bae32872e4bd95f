// Stand-in for StartApp's Banner: a view that loads a placeholder banner into itself.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import standin.PlaceholderAd;

public class Banner extends FrameLayout {
    private final BannerListener listener;

    public Banner(Activity activity, BannerListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Unlike StartApp's banner, this never reports onImpression.
     */
    public void loadAd() {
        PlaceholderAd.load(() -> {
            removeAllViews();
            addView(PlaceholderAd.banner(getContext(), () -> listener.onClick(this)));
            listener.onReceiveAd(this);
        }, () -> listener.onFailedToReceiveAd(this));
    }
}
