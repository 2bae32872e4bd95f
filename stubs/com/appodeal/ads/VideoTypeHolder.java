// Stands in for Appodeal's video ad type holder: its enabled flag and the video AdCallback.
package com.appodeal.ads;

import android.content.Context;

import app.ads.manager.AdCallback;
import app.ads.manager.AdSettings;

public class VideoTypeHolder {
    private static final VideoTypeHolder instance = new VideoTypeHolder();

    private boolean enabled;

    // Tells the publisher's NonSkippableVideoCallbacks how the video loads went.
    public final AdCallback callback = new AdCallback() {
        @Override
        public void initialize(Context context, AdSettings<?> settings) {
            enabled = true;
            super.initialize(context, settings);
        }

        @Override
        public void onLoadStateChanged() {
            NonSkippableVideoCallbacks callbacks = Appodeal.nonSkippableVideoCallbacks;
            if (callbacks == null) {
                return;
            }
            if (VideoAds.callbacksInstance != null && !VideoAds.callbacksInstance.getLoadedAds().isEmpty()) {
                callbacks.onNonSkippableVideoLoaded(false);
            } else {
                callbacks.onNonSkippableVideoFailedToLoad();
            }
        }

        @Override
        public void onLoadFailed(Object request, Object ad, Object error) {
            if (Appodeal.nonSkippableVideoCallbacks != null) {
                Appodeal.nonSkippableVideoCallbacks.onNonSkippableVideoFailedToLoad();
            }
        }

        @Override
        public void onAdClosed() {
            if (Appodeal.nonSkippableVideoCallbacks != null) {
                Appodeal.nonSkippableVideoCallbacks.onNonSkippableVideoClosed(true);
            }
        }
    };

    public static VideoTypeHolder getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
