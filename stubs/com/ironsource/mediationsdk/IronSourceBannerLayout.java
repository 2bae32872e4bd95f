// Stand-in for IronSource's IronSourceBannerLayout: the view a loaded banner is placed in.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import ironsource.IronSourceBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    IronSourceBannerListener listener;

    IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    public void setBannerListener(IronSourceBannerListener listener) {
        this.listener = listener;
    }
}
