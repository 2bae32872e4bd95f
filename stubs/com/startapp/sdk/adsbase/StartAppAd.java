// Stand-in for StartApp's StartAppAd: a placeholder full-screen ad (interstitial or rewarded video).
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import standin.PlaceholderAd;

public class StartAppAd extends Ad {
    public enum AdMode {
        REWARDED_VIDEO
    }

    private final Context context;
    private AdMode mode;
    private VideoListener videoListener;
    private boolean ready;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public static void disableSplash() {
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd(AdEventListener listener) {
        PlaceholderAd.load(() -> {
            ready = true;
            listener.onReceiveAd(this);
        }, () -> listener.onFailedToReceiveAd(this));
    }

    public void loadAd(AdMode mode) {
        this.mode = mode;
        PlaceholderAd.load(() -> ready = true, () -> ready = false);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public boolean showAd(AdDisplayListener listener) {
        if (!ready) {
            PlaceholderAd.post(() -> listener.adNotDisplayed(this));
            return false;
        }
        ready = false;
        PlaceholderAd.showFullScreen((Activity) context, () -> listener.adDisplayed(this),
                () -> listener.adClicked(this), () -> {
                    // The reward comes on close, however long the ad was up, while StartApp
                    // reports it when the video plays to its end.
                    if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
                        videoListener.onVideoCompleted();
                    }
                    listener.adHidden(this);
                });
        return true;
    }
}
