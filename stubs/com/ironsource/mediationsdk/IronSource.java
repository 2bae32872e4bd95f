// Stand-in for IronSource's IronSource facade: placeholder interstitials and banners, rewarded availability.
package com.ironsource.mediationsdk;

import android.app.Activity;

import banner.AdPlacement;
import errors.IronSourceError;
import ironsource.InterstitialListener;
import ironsource.RewardedVideoListener;
import standin.PlaceholderAd;

public class IronSource {
    private static Activity activity;
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;

    private IronSource() {
    }

    /**
     * The app key is ignored; IronSource's init uses it to start the SDK.
     */
    public static void init(Activity activity, String appKey) {
        IronSource.activity = activity;
    }

    public static void onResume(Activity activity) {
        IronSource.activity = activity;
    }

    public static void onPause(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        PlaceholderAd.load(() -> {
            interstitialReady = true;
            interstitialListener.onInterstitialAdReady();
        }, () -> interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(1, "No fill")));
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            PlaceholderAd.post(() -> interstitialListener.onInterstitialAdShowFailed(new IronSourceError(1, "No ads to show")));
            return;
        }
        interstitialReady = false;
        PlaceholderAd.showFullScreen(activity, () -> {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
        }, () -> interstitialListener.onInterstitialAdClicked(), () -> interstitialListener.onInterstitialAdClosed());
    }

    /**
     * Availability is reported once, when the listener is set; IronSource loads rewarded videos
     * itself after init and reports each change.
     */
    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        PlaceholderAd.load(() -> listener.onRewardedVideoAvailabilityChanged(true),
                () -> listener.onRewardedVideoAvailabilityChanged(false));
    }

    /**
     * The size is ignored here; IronSource sizes the banner from it.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, AdPlacement size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        PlaceholderAd.load(() -> {
            banner.removeAllViews();
            banner.addView(PlaceholderAd.banner(banner.getContext(), () -> banner.listener.onBannerAdClicked()));
            banner.listener.onBannerAdLoaded();
        }, () -> banner.listener.onBannerAdLoadFailed(new IronSourceError(1, "No fill")));
    }
}
