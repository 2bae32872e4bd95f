// Stand-in for Appodeal's Appodeal facade: SDK state, a placeholder interstitial and banner, the callbacks.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.appodeal.ads.utils.Log;
import com.appodeal.ads.utils.SessionManager;

import standin.PlaceholderAd;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int REWARDED_VIDEO = 128;
    public static final int NON_SKIPPABLE_VIDEO = 128;

    public static Context applicationContext;
    public static Activity activity;
    public static boolean initialized;
    public static boolean skipVideoLoads;

    private static final SessionManager session = new SessionManager();
    private static final Log.LogLevel logLevel = Log.LogLevel.debug;
    static NonSkippableVideoCallbacks nonSkippableVideoCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;
    private static BannerCallbacks bannerCallbacks;
    private static int bannerViewId;
    private static int autoCacheTypes = -1;
    private static boolean interstitialLoaded;
    private static boolean bannerLoaded;

    private Appodeal() {
    }

    /**
     * The app key is ignored here, whereas the Appodeal SDK uses it to start its ad service.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        applicationContext = activity.getApplicationContext();
        Appodeal.activity = activity;
        app.ads.manager.ActivityTracker.register(activity.getApplication());
        initialized = true;
        // The consent goes to ConsentManager before any ad loads.
        app.ads.manager.ConsentManager.initialize(activity, null, null, consent);
        // Video (bit 2) and rewarded video (bit 128) load through their own controllers.
        if ((adTypes & 2) != 0) {
            VideoAds.getController().autoCache = (autoCacheTypes & 2) != 0;
            VideoAds.getController().initialize(activity);
        }
        if ((adTypes & REWARDED_VIDEO) != 0) {
            RewardedVideoFacade.getController().autoCache = (autoCacheTypes & REWARDED_VIDEO) != 0;
            RewardedVideoFacade.initRewardedVideo(activity, new RewardedVideoFacade.RewardedVideoSettings());
        }
        if ((adTypes & autoCacheTypes & 1) != 0) {
            cache(activity, 1);
        }
    }

    public static String getVersion() {
        return "2.10.2";
    }

    public static SessionManager getSession() {
        return session;
    }

    public static Log.LogLevel getLogLevel() {
        return logLevel;
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
        autoCacheTypes = autoCache ? autoCacheTypes | adTypes : autoCacheTypes & ~adTypes;
    }

    /**
     * Does nothing in this stub, while in the Appodeal SDK it turns off the location permission
     * check.
     */
    public static void disableLocationPermissionCheck() {
    }

    /**
     * This is empty here too, while the SDK turns off its external storage permission check.
     */
    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
        nonSkippableVideoCallbacks = callbacks;
    }

    public static void setBannerViewId(int viewId) {
        bannerViewId = viewId;
    }

    /**
     * Loads placeholders only for the interstitial and banner bits, while the SDK requests ads
     * from its networks for each type.
     */
    public static void cache(Activity activity, int adTypes) {
        if ((adTypes & 1) != 0) {
            PlaceholderAd.load(() -> {
                interstitialLoaded = true;
                if (interstitialCallbacks != null) {
                    interstitialCallbacks.onInterstitialLoaded(false);
                }
            }, () -> {
                if (interstitialCallbacks != null) {
                    interstitialCallbacks.onInterstitialFailedToLoad();
                }
            });
        }
        if ((adTypes & BANNER) != 0) {
            PlaceholderAd.load(() -> {
                bannerLoaded = true;
                bannerCallbacks.onBannerLoaded(PlaceholderAd.BANNER_HEIGHT_DP, false);
            }, () -> bannerCallbacks.onBannerFailedToLoad());
        }
    }

    /**
     * Only interstitials count as loaded here, while the SDK also reports banners and videos.
     */
    public static boolean isLoaded(int adTypes) {
        return (adTypes & 1) != 0 && interstitialLoaded;
    }

    public static boolean show(Activity activity, int adTypes) {
        if ((adTypes & 1) != 0) {
            return showInterstitial(activity);
        }
        if ((adTypes & BANNER_VIEW) != 0) {
            return showBanner(activity);
        }
        if ((adTypes & REWARDED_VIDEO) != 0) {
            return RewardedVideoFacade.showRewardedVideo(activity, null);
        }
        return false;
    }

    private static boolean showInterstitial(Activity activity) {
        if (!interstitialLoaded) {
            PlaceholderAd.post(() -> interstitialCallbacks.onInterstitialShowFailed());
            return false;
        }
        interstitialLoaded = false;
        PlaceholderAd.showFullScreen(activity, () -> interstitialCallbacks.onInterstitialShown(),
                () -> interstitialCallbacks.onInterstitialClicked(), () -> {
                    interstitialCallbacks.onInterstitialClosed();
                    if ((autoCacheTypes & 1) != 0) {
                        cache(activity, 1);
                    }
                });
        return true;
    }

    private static boolean showBanner(Activity activity) {
        ViewGroup container = activity.findViewById(bannerViewId);
        if (!bannerLoaded || container == null) {
            PlaceholderAd.post(() -> bannerCallbacks.onBannerShowFailed());
            return false;
        }
        bannerLoaded = false;
        container.removeAllViews();
        container.addView(PlaceholderAd.banner(activity, () -> bannerCallbacks.onBannerClicked()));
        PlaceholderAd.post(() -> bannerCallbacks.onBannerShown());
        return true;
    }
}
