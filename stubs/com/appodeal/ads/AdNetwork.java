// Stands in for an Appodeal ad network adapter: loads and shows the shared placeholder ad.
package com.appodeal.ads;

import android.app.Activity;

import standin.PlaceholderAd;

public class AdNetwork<T> {
    private boolean videoShowing;
    private boolean rewardedShowing;

    public boolean isVideoShowing() {
        return videoShowing;
    }

    public void setVideoShowing(boolean showing) {
        videoShowing = showing;
    }

    public boolean isRewardedShowing() {
        return rewardedShowing;
    }

    public void setRewardedShowing(boolean showing) {
        rewardedShowing = showing;
    }

    void load(Runnable onLoaded, Runnable onFailed) {
        PlaceholderAd.load(onLoaded, onFailed);
    }

    void show(Activity activity, Runnable onShown, Runnable onClosed) {
        PlaceholderAd.showFullScreen(activity, onShown, null, onClosed);
    }
}
