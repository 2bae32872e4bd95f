// Stands in for Appodeal's video ad type holder: its enabled flag and the video AdCallback.
package com.appodeal.ads;

import android.content.Context;

import app.ads.manager.AdCallback;
import app.ads.manager.AdSettings;

public class Xu7sWEz0up5ChnhuGEu1dE425 {
    private static final Xu7sWEz0up5ChnhuGEu1dE425 instance = new Xu7sWEz0up5ChnhuGEu1dE425();

    private boolean enabled;

    // Tells the publisher's NonSkippableVideoCallbacks how the video loads went.
    public final AdCallback piGmcAjkFfT6oL0rcbPvv8jdaX6G = new AdCallback() {
        @Override
        public void KWDDmrK4gQuz7(Context context, AdSettings<?> settings) {
            enabled = true;
            super.KWDDmrK4gQuz7(context, settings);
        }

        @Override
        public void Ul5CQH4NweI() {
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
        public void TUxlqFyoXhtum8OuJ7GDhSoLgP(Object request, Object ad, Object error) {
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

    public static Xu7sWEz0up5ChnhuGEu1dE425 eL8zp6bbZA0oMuqe() {
        return instance;
    }

    public boolean ATGyn2j5H8Akb() {
        return enabled;
    }
}
