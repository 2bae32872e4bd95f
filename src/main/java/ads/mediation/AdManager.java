/*
 * Runs four ad SDKs (AdMob, IronSource, Appodeal and StartApp) for banners, interstitials,
 * rewarded videos and splash ads. It tries the networks in a fixed order and moves to the next one
 * when a network has no id, is not ready or fails. initAds must run first: it fills the shared
 * AdConfig from Firebase Remote Config and initialises only the SDKs whose ids are non-null, and
 * every later loader and show method checks those same ids. SDK events are forwarded to the
 * AdCallback objects in callbackHolder, and only the first non-null of the interstitial, splash,
 * resume and exit callbacks receives each event. A click-through-rate loop disables a network on
 * each click and zeroes its Firestore impression count, and setupAds enables again any network
 * whose count has grown past a threshold.
 */
package ads.mediation;

import ironsource.IronSourceBannerListener;
import ironsource.InterstitialListener;
import ironsource.RewardedVideoListener;

import errors.IronSourceError;

import model.Placement;

import tasks.TaskResult;

import callbacks.AdCallback;
import callbacks.AdEventCallback;
import callbacks.AdCallbackHolder;

import config.AdConfig;

import utils.RandomUtils;
import utils.RemoteConfigUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import bass.ultra.booster.free.R;

import banner.AdPlacement;

import com.MainActivity;
import com.MyApplication;
import com.ads.views.BannerLinearLayout;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.NonSkippableVideoCallbacks;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in public instance fields that SDK, lifecycle and Firestore callbacks read and
 * write. Every SDK call and view lookup goes through MyApplication.getInstance().getActivity(),
 * and most methods dereference that activity without a null check, so they need an activity to be
 * set.
 */
public class AdManager {
    /**
     * Order matters here: isNetworkPrioritized treats a lower index as a higher priority, so admob
     * at index 0 outranks startapp at index 3.
     */
    public static final List<String> AD_NETWORKS = Arrays.asList(new String[]{"admob", "ironsource", "appodeal",
            "startapp"});

    /**
     * Single source of settings and ids. A null id switches that network off for every loader,
     * every show method and the SDK initialisation in initAds.
     */
    public final AdConfig config = new AdConfig();

    /**
     * Non-null only between a successful AdMob load and the dismissal of that ad.
     * loadAdmobInterstitial issues no request while this holds an ad.
     */
    public InterstitialAd interstitialAd;
    /**
     * Kept between calls so that showSplashDialog can see whether the previous dialog is still on
     * screen, and so the button handler can dismiss it.
     */
    public AlertDialog splashDialog;
    /**
     * Kept so that the dismissal handler can request the next interstitial with the same load
     * callback, which keeps the refill loop going.
     */
    public InterstitialAdLoadCallback interstitialLoadCallback;

    /**
     * Replaced by a fresh StartAppAd whenever the current one is null or not ready; a ready ad is
     * never reloaded.
     */
    public StartAppAd startAppRewarded;
    public StartAppAd startAppInterstitial;

    /**
     * Non-null only between a successful AdMob rewarded load and its dismissal or a failed load;
     * loadAdmobRewarded skips loading while it is set.
     */
    public RewardedAd rewardedAd;
    public RewardedAdLoadCallback rewardedLoadCallback;

    /**
     * Replaced on every successful AdMob load by an instance whose onAdClicked records the click.
     * It is registered with the Application when an AdMob full-screen ad shows and unregistered
     * when that ad is dismissed.
     */
    public AdEventCallback lifecycleListener = new AdEventCallback();
    /**
     * Hooks for splash-on-resume, which showAdsIfNeeded creates and registers at most once per
     * AdManager.
     */
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    public final AdCallbackHolder callbackHolder = new AdCallbackHolder();
    /**
     * Built together with each new StartApp interstitial load and handed to showAd by showAnyAd,
     * so StartApp display events reach the shared callbacks.
     */
    public AdDisplayListener startAppDisplayListener;

    /**
     * Counts MainActivity starts toward the splash-on-resume frequency. It starts at 1, so a
     * frequency of N matches on the Nth start.
     */
    public long adCounter = 1;

    /**
     * Keeps setupAppodealInterstitial from registering its callbacks more than once.
     */
    public boolean appodealCallbacksSet = false;
    /**
     * True while a full-screen ad is on screen. showSplashDialog and the resume counter both do
     * nothing while it is set.
     */
    public boolean splashShowing = false;
    /**
     * Set when an Appodeal interstitial or non-skippable video shows. The Appodeal close handlers
     * here leave splashShowing set, so the next MainActivity start clears both flags.
     */
    public boolean resumedFromAd = false;
    /**
     * True from an IronSource interstitial opening until it closes; loadIronSourceInterstitial
     * does nothing while it is set.
     */
    public boolean adShowing = false;

    /**
     * Completion hook for MobileAds.initialize. It takes no action, and nothing here waits for
     * initialisation to finish before loading.
     */
    public static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
    }

    /**
     * Last step of the banner fallback chain. It requests a StartApp banner and adds the received
     * view to bannerView when the current activity has one. A failure is only logged, so no
     * further network is tried.
     */
    public final void loadStartAppBanner() {
        if (config.getStartAppId() != null) {
            new Banner(MyApplication.getInstance().getActivity(), new BannerListener() {
                @Override
                public void onFailedToReceiveAd(View view) {
                    Log.e("STARTAPP", "onFailedToReceiveAd banner");
                }

                @Override
                public void onReceiveAd(View view) {
                    RelativeLayout bannerView = MyApplication.getInstance().getActivity().findViewById(R.id.bannerView);
                    if (bannerView != null) {
                        // When setupBannerContainer has run, adding the view here fires its
                        // hierarchy listener, which calls onBannerAdded on the BannerLinearLayout.
                        bannerView.addView(view);
                    }
                }

                @Override
                public void onClick(View view) {
                }

                @Override
                public void onImpression(View view) {
                }
            }).loadAd();
        }
    }

    /**
     * Loads a StartApp interstitial unless a ready one already exists, and builds the display
     * listener that showAnyAd passes to showAd. Load and display events go to the first non-null
     * of the interstitial, splash, resume and exit callbacks, the same order used for every
     * network in this class.
     */
    public final void loadStartAppInterstitial() {
        if (startAppInterstitial == null || !startAppInterstitial.isReady()) {
            startAppInterstitial = new StartAppAd(MyApplication.getInstance().getActivity());
            startAppInterstitial.loadAd(new AdEventListener() {
                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    // Only the highest-priority callback that is set hears about the failure; the
                    // lower ones get nothing.
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdFailedToLoad();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdFailedToLoad();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdFailedToLoad();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdFailedToLoad();
                    }
                }

                @Override
                public void onReceiveAd(Ad ad) {
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdLoaded();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdLoaded();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdLoaded();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdLoaded();
                    }
                }
            });
            startAppDisplayListener = new AdDisplayListener() {
                @Override
                public void adClicked(Ad ad) {
                    // When CTR tracking is on, a click disables StartApp in config and zeroes its
                    // Firestore counter through logAdEvent.
                    logAdEvent("CLICK", "startapp");
                    MyApplication.getInstance().getAnalytics().logEvent("INTER_CLICKED", null);
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdClicked();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdClicked();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdClicked();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdClicked();
                    }
                }

                @Override
                public void adDisplayed(Ad ad) {
                    // adDisplayed and adHidden toggle splashShowing, so the splash dialog and the
                    // resume counter hold off while the StartApp ad is up.
                    splashShowing = true;
                    logAdEvent("IMPRESSION", "startapp");
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdShown();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdShown();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdShown();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdShown();
                    }
                }

                @Override
                public void adHidden(Ad ad) {
                    // Cleared before the close callback runs, so a callback that opens the splash
                    // dialog on close is not blocked by the flag.
                    splashShowing = false;
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdClosed();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdClosed();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdClosed();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdClosed();
                    }
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdFailedToShow();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdFailedToShow();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdFailedToShow();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdFailedToShow();
                    }
                }
            };
        }
    }

    /**
     * Replaces a missing or not-ready StartApp ad, but requests a rewarded video only when a
     * rewarded callback is already registered; without one the new ad stays unloaded.
     */
    public final void loadStartAppRewarded() {
        if (startAppRewarded == null || !startAppRewarded.isReady()) {
            startAppRewarded = new StartAppAd(MyApplication.getInstance().getActivity());
            if (callbackHolder.getRewardedCallback() != null) {
                // The method reference binds to the callback present at this moment, so a later
                // setRewardedCallback does not change what this video listener calls.
                startAppRewarded.setVideoListener(callbackHolder.getRewardedCallback()::onRewardEarned);
                AdDisplayListener loadRewardedListener = new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        splashShowing = false;
                        startAppRewarded.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                        splashShowing = true;
                    }

                    @Override
                    public void adClicked(Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                    }
                };
                AdDisplayListener adDisplayListener = new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        splashShowing = false;
                        if (callbackHolder.getRewardedCallback() != null) {
                            callbackHolder.getRewardedCallback().onRewardEarned();
                        }
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                        splashShowing = true;
                        logAdEvent("IMPRESSION", "startapp");
                    }

                    @Override
                    public void adClicked(Ad ad) {
                        logAdEvent("CLICK", "startapp");
                        MyApplication.getInstance().getAnalytics().logEvent("INTER_CLICKED", null);
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                    }
                };
                // Loads in REWARDED_VIDEO mode; the video listener set above receives the
                // completed video.
                startAppRewarded.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
            }
        }
    }

    public boolean isBannerEnabled() {
        return config.isSplashOnOpenEnabled();
    }

    /**
     * Stores the current epoch time in milliseconds under ADMOB_CLICKED in the private SETTINGS
     * preferences. isInAdmobCooldown measures the cooldown from this value, and apply writes it
     * asynchronously.
     */
    public void saveAdmobClickTime() {
        SharedPreferences preferences = MyApplication.getInstance().getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ADMOB_CLICKED", new Date().getTime());
        editor.apply();
    }

    /**
     * Returns 0 when no AdMob click was ever stored, and isInAdmobCooldown treats 0 as no
     * cooldown.
     */
    public long getAdmobClickTime() {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("ADMOB_CLICKED", 0);
    }

    /**
     * In cooldown while the last AdMob click lies within the last admobLockdown minutes. Example:
     * 30 minutes gives a window of 30 * 60 * 1000 = 1,800,000 ms, so a click 20 minutes ago
     * returns true and one 40 minutes ago returns false. A setting of 0 or less turns the check
     * off.
     */
    public boolean isInAdmobCooldown() {
        long admobClickCooldown = config.getAdmobCooldownMinutes();
        if (admobClickCooldown > 0) {
            long admobTime = getAdmobClickTime();
            if (admobTime != 0) {
                // The multiplication is done in long arithmetic because the cooldown value is a
                // long, so large minute values do not overflow int.
                if (new Date(admobTime).after(new Date(new Date().getTime() - admobClickCooldown * 60 * 1000))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Prepares the banner slot and starts the banner fallback chain at the first configured
     * network. The current activity must contain bannerContainer, bannerView and
     * appodealBannerView, because each of them is dereferenced without a null check.
     */
    public void setupBannerContainer() {
        long bannerClickFreq = config.getBannerClickRate();
        // Decides once per call whether the container blocks clicks. A random draw at or below the
        // bannerCtLower rate turns blocking on, so higher rates block more often.
        boolean shouldPreventClicks = RandomUtils.nextInt(1, 100) <= bannerClickFreq;
        BannerLinearLayout bannerContainer = MyApplication.getInstance().getActivity().findViewById(R.id.bannerContainer);
        bannerContainer.setDisableAllClicks(shouldPreventClicks);
        bannerContainer.setPreventTimeMillis(config.getBannerPreventTime());
        // Both banner containers share this listener, so a view added to either one calls
        // onBannerAdded.
        ViewGroup.OnHierarchyChangeListener childListener = new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                bannerContainer.onBannerAdded();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        };
        ViewGroup bannerView = MyApplication.getInstance().getActivity().findViewById(R.id.bannerView);
        ViewGroup appodealBannerView = MyApplication.getInstance().getActivity().findViewById(R.id.appodealBannerView);
        bannerView.setOnHierarchyChangeListener(childListener);
        appodealBannerView.setOnHierarchyChangeListener(childListener);
        // AdMob is skipped while its click cooldown lasts. The first configured network wins, and
        // its failure handlers carry the chain on: AdMob fails to IronSource, IronSource to
        // Appodeal, and Appodeal to StartApp.
        if (config.getAdmobBannerId() != null && !isInAdmobCooldown()) {
            loadAdmobBanner();
        } else if (config.getIronSourceId() != null) {
            loadIronSourceBanner();
        } else if (config.getAppodealId() != null) {
            loadAppodealBanner();
        } else if (config.getStartAppId() != null) {
            loadStartAppBanner();
        }
    }

    /**
     * Registers the Appodeal interstitial callbacks once per AdManager. It makes no load request
     * itself; showAnyAd checks Appodeal.isLoaded before it shows anything.
     */
    public final void setupAppodealInterstitial() {
        if (!appodealCallbacksSet) {
            appodealCallbacksSet = true;
            InterstitialCallbacks interstitialCallbacks = new InterstitialCallbacks() {
                @Override
                public void onInterstitialLoaded(boolean b) {
                    // Load notices that arrive while splashShowing is true are not forwarded to
                    // any callback.
                    if (!splashShowing) {
                        if (callbackHolder.getInterstitialCallback() != null) {
                            callbackHolder.getInterstitialCallback().onAdLoaded();
                        } else if (callbackHolder.getSplashCallback() != null) {
                            callbackHolder.getSplashCallback().onAdLoaded();
                        } else if (callbackHolder.getResumeCallback() != null) {
                            callbackHolder.getResumeCallback().onAdLoaded();
                        } else if (callbackHolder.getExitCallback() != null) {
                            callbackHolder.getExitCallback().onAdLoaded();
                        }
                    }
                }

                @Override
                public void onInterstitialFailedToLoad() {
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdFailedToLoad();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdFailedToLoad();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdFailedToLoad();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdFailedToLoad();
                    }
                }

                @Override
                public void onInterstitialShown() {
                    // Sets both flags. Appodeal's close handler leaves splashShowing set, and the
                    // next MainActivity start clears it through resumedFromAd.
                    splashShowing = true;
                    resumedFromAd = true;
                    logAdEvent("IMPRESSION", "appodeal");
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdShown();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdShown();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdShown();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdShown();
                    }
                }

                @Override
                public void onInterstitialShowFailed() {
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdFailedToShow();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdFailedToShow();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdFailedToShow();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdFailedToShow();
                    }
                }

                @Override
                public void onInterstitialClicked() {
                    // A click disables Appodeal in config when CTR tracking is on, and also zeroes
                    // its Firestore counter.
                    logAdEvent("CLICK", "appodeal");
                    MyApplication.getInstance().getAnalytics().logEvent("INTER_CLICKED", null);
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdClicked();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdClicked();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdClicked();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdClicked();
                    }
                }

                @Override
                public void onInterstitialClosed() {
                    // Notify on the next main loop pass
                    new Handler(Looper.getMainLooper()).postDelayed(() -> onClosedCallback(), 1);
                }

                // Uses the same dispatch order as the other events, and runs on the main thread
                // because it is posted to the main looper.
                private void onClosedCallback() {
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdClosed();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdClosed();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdClosed();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdClosed();
                    }
                }

                @Override
                public void onInterstitialExpired() {
                }
            };
            Appodeal.setInterstitialCallbacks(interstitialCallbacks);
        }
    }

    /**
     * Middle of the banner chain. Once a banner is cached, it is shown in appodealBannerView and
     * bannerView is hidden. A failed load, or a missing Appodeal id, falls through to StartApp.
     */
    public final void loadAppodealBanner() {
        if (config.getAppodealId() != null) {
            // Appodeal places its banner in this view, which is separate from bannerView, where
            // the other networks add their banners.
            Appodeal.setBannerViewId(R.id.appodealBannerView);
            Appodeal.setBannerCallbacks(new BannerCallbacks() {
                @Override
                public void onBannerFailedToLoad() {
                    Log.e("APPODEAL", "onBannerFailedToLoad");
                    loadStartAppBanner();
                }

                @Override
                public void onBannerLoaded(int i, boolean b) {
                    // The banner is shown only after the load event. bannerView is then hidden, so
                    // only the Appodeal slot stays visible.
                    Appodeal.show(MyApplication.getInstance().getActivity(), Appodeal.BANNER_VIEW);
                    if (MyApplication.getInstance().getActivity().findViewById(R.id.bannerView) != null) {
                        MyApplication.getInstance().getActivity().findViewById(R.id.bannerView).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onBannerShowFailed() {
                    Log.e("APPODEAL", "onBannerShowFailed");
                }

                @Override
                public void onBannerClicked() {
                }

                @Override
                public void onBannerExpired() {
                }

                @Override
                public void onBannerShown() {
                }
            });
            // initAds turns Appodeal's banner auto-cache off, so this explicit cache call is what
            // starts the banner load.
            Appodeal.cache(MyApplication.getInstance().getActivity(), Appodeal.BANNER);
        } else {
            loadStartAppBanner();
        }
    }

    /**
     * Sets the IronSource interstitial listener again and requests a load, unless an IronSource
     * interstitial is currently open, in which case nothing changes.
     */
    public final void loadIronSourceInterstitial() {
        if (!adShowing) {
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdOpened() {
                    // Both flags are set on open and cleared on close, which blocks reloads here
                    // and holds off the splash dialog while the ad is up.
                    splashShowing = true;
                    adShowing = true;
                    logAdEvent("IMPRESSION", "ironsource");
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdShown();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdShown();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdShown();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdShown();
                    }
                }

                @Override
                public void onInterstitialAdClosed() {
                    splashShowing = false;
                    adShowing = false;
                    // The next interstitial is requested before the close callbacks run, so it is
                    // already loading while the app reacts to the close.
                    IronSource.loadInterstitial();
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdClosed();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdClosed();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdClosed();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdClosed();
                    }
                }

                @Override
                public void onInterstitialAdReady() {
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdLoaded();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdLoaded();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdLoaded();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdLoaded();
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdFailedToLoad();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdFailedToLoad();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdFailedToLoad();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdFailedToLoad();
                    }
                }

                @Override
                public void onInterstitialAdClicked() {
                    // A click disables IronSource in config when CTR tracking is on, and the
                    // analytics event is logged whatever that setting is.
                    logAdEvent("CLICK", "ironsource");
                    MyApplication.getInstance().getAnalytics().logEvent("INTER_CLICKED", null);
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdClicked();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdClicked();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdClicked();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdClicked();
                    }
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                }
            });
            IronSource.loadInterstitial();
        }
    }

    /**
     * Routes IronSource rewarded-video events to the rewarded callback. It makes no load request;
     * only the open, close and reward events have any effect.
     */
    public final void setupIronSourceRewarded() {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                splashShowing = true;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Clearing the flag on close lets the splash dialog and the resume counter work
                // again.
                splashShowing = false;
                if (callbackHolder.getRewardedCallback() != null) {
                    callbackHolder.getRewardedCallback().onAdClosed();
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                if (callbackHolder.getRewardedCallback() != null) {
                    callbackHolder.getRewardedCallback().onRewardEarned();
                }
            }

            @Override
            public void onRewardedVideoAdStarted() {
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
            }

            @Override
            public void onRewardedVideoAdEnded() {
            }
        });
    }

    /**
     * Only replaces the splash callback in the holder; unlike showAdsIfNeeded, it loads nothing
     * and registers no hooks.
     */
    public void setSplashCallback(AdCallback callback) {
        callbackHolder.setSplashCallback(callback);
    }

    /**
     * First step of the banner chain. It adds an adaptive AdMob banner to bannerView and loads it;
     * a failed load moves on to IronSource. The cooldown check is repeated here because the method
     * is public and can be called directly.
     */
    public final void loadAdmobBanner() {
        if (config.getAdmobBannerId() != null && !isInAdmobCooldown()) {
            RelativeLayout bannerView = MyApplication.getInstance().getActivity().findViewById(R.id.bannerView);
            if (bannerView != null) {
                AdView adView = new AdView(MyApplication.getInstance().getActivity());
                adView.setAdSize(getAdaptiveBannerSize());
                adView.setAdUnitId(config.getAdmobBannerId());
                // The view is added before loading, so the slot holds the AdView even when the
                // load later fails.
                bannerView.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        loadIronSourceBanner();
                    }

                    @Override
                    public void onAdOpened() {
                        // Opening the banner counts as a click: the saved time starts the
                        // cooldown, which also stops showAnyAd from using AdMob interstitials.
                        saveAdmobClickTime();
                        MyApplication.getInstance().getAnalytics().logEvent("ADMOB_BANNER_CLICKED", null);
                        // During the AdMob cooldown another network takes over the banner
                        if (config.getAdmobCooldownMinutes() > 0) {
                            adView.setVisibility(View.GONE);
                            loadIronSourceBanner();
                        }
                    }
                });
                adView.loadAd(buildAdRequest());
            }
        }
    }

    /**
     * Second step of the banner chain. It loads an IronSource banner for AdPlacement.BANNER and
     * adds it to bannerView once it has loaded.
     */
    public final void loadIronSourceBanner() {
        // The AdMob banner's fallbacks reach this too, so without an IronSource id the slot goes
        // on to Appodeal, as a failed load does.
        if (config.getIronSourceId() == null) {
            loadAppodealBanner();
            return;
        }
        IronSourceBannerLayout banner = IronSource.createBanner(MyApplication.getInstance().getActivity(), AdPlacement.BANNER);
        banner.setBannerListener(new IronSourceBannerListener() {
            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                loadAppodealBanner();
            }

            @Override
            public void onBannerAdLoaded() {
                RelativeLayout bannerView = MyApplication.getInstance().getActivity().findViewById(R.id.bannerView);
                if (bannerView != null) {
                    // The banner is added only after a successful load, so a failed load leaves
                    // bannerView free for the next network.
                    bannerView.addView(banner);
                }
            }

            @Override
            public void onBannerAdClicked() {
            }
        });
        IronSource.loadBanner(banner);
    }

    /**
     * Builds an anchored adaptive size from the current screen width in dp, so the banner fills
     * the width in the current orientation. The size is fixed when the banner loads.
     */
    public AdSize getAdaptiveBannerSize() {
        int screenWidthDp = MyApplication.getInstance().getActivity().getResources().getConfiguration().screenWidthDp;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MyApplication.getInstance().getActivity(), screenWidthDp);
    }

    /**
     * Routes Appodeal non-skippable video events to the rewarded callback: finishing the video
     * earns the reward, and closing it reports onAdClosed.
     */
    public final void setupNonSkippableVideo() {
        NonSkippableVideoCallbacks nonSkippableVideoCallbacks = new NonSkippableVideoCallbacks() {
            @Override
            public void onNonSkippableVideoFinished() {
                if (callbackHolder.getRewardedCallback() != null) {
                    callbackHolder.getRewardedCallback().onRewardEarned();
                }
            }

            @Override
            public void onNonSkippableVideoFailedToLoad() {
            }

            @Override
            public void onNonSkippableVideoShown() {
                // Uses the same flag pair as the Appodeal interstitial. The close handler below
                // leaves splashShowing set until the next MainActivity start.
                splashShowing = true;
                resumedFromAd = true;
            }

            @Override
            public void onNonSkippableVideoLoaded(boolean b) {
            }

            @Override
            public void onNonSkippableVideoClosed(boolean b) {
                if (callbackHolder.getRewardedCallback() != null) {
                    callbackHolder.getRewardedCallback().onAdClosed();
                }
            }

            @Override
            public void onNonSkippableVideoShowFailed() {
            }

            @Override
            public void onNonSkippableVideoExpired() {
            }
        };
        Appodeal.setNonSkippableVideoCallbacks(nonSkippableVideoCallbacks);
    }

    /**
     * When NPA is enabled, the AdMob adapter gets the extra npa=1, which asks for non-personalized
     * ads; otherwise the extras bundle is empty.
     */
    public AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        if (config.isNpaEnabled()) {
            extras.putString("npa", "1");
        }
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    /**
     * Passing null callbacks also clears whichever interstitial or rewarded callback was
     * registered before, because the loaders store their argument as given.
     */
    public void initAdsByFlags(boolean loadInterstitials, boolean loadRewarded) {
        if (loadInterstitials) {
            loadInterstitialAds(null);
        }
        if (loadRewarded) {
            loadRewardedAds(null);
        }
    }

    /**
     * Records an ad event for the CTR loop when an activity exists and CTR tracking is on. A CLICK
     * first disables the network in config; the Firestore read of adCTRs/<network> then lets
     * countImpression update the counter.
     */
    public void logAdEvent(String event, String adSrc) {
        if (MyApplication.getInstance().getActivity() != null && config.isAdCtrEnabled()) {
            if ("CLICK".equals(event)) {
                setNetworkEnabled(adSrc, false);
            }
            DocumentReference document = MyApplication.getInstance().getFirestore().collection("adCTRs").document(adSrc);
            document.get().addOnCompleteListener(task -> countImpression(event, document, task));
        }
    }

    /**
     * Rewrites the whole adCTRs document with a single impressions field. An IMPRESSION adds 1 to
     * the stored count, so 41 becomes 42 and a missing document becomes 1; any other event resets
     * the count to 0. An existing document is expected to hold a numeric impressions field.
     */
    public static void countImpression(String event, DocumentReference document, TaskResult<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot snap = task.getResult();
            long val = 1;
            if ("IMPRESSION".equals(event)) {
                if (snap.exists()) {
                    Log.d("ADCTR", "DocumentSnapshot data: " + snap.getData());
                    val = 1 + (Long) snap.getData().get("impressions");
                }
            } else {
                val = 0;
            }
            Map<String, Object> counter = new HashMap<>();
            counter.put("impressions", val);
            document.set(counter);
        } else {
            Log.e("ADCTR", "get failed with ", task.getException());
        }
    }

    /**
     * Enables networks again from their CTR counters. scale is 100 / ctrScale in integer division,
     * so the default adCtr of 7 gives 14 and 30 gives 3. A ctrScale of 0 throws
     * ArithmeticException. Each of the four networks gets its own Firestore read.
     */
    public void setupAds(long ctrScale) {
        long scale = 100L / ctrScale;
        checkAdCtrForNetwork(scale, "admob");
        checkAdCtrForNetwork(scale, "ironsource");
        checkAdCtrForNetwork(scale, "appodeal");
        checkAdCtrForNetwork(scale, "startapp");
    }

    public final void checkAdCtrForNetwork(long scale, String adSrc) {
        MyApplication.getInstance().getFirestore().collection("adCTRs").document(adSrc).get().addOnCompleteListener(task -> checkImpressionLimit(scale, adSrc, task));
    }

    /**
     * A network is enabled again only once its impression count since the last click-reset exceeds
     * scale: with scale 14, 15 impressions enable it and 14 do not. A missing document counts as
     * 0, and a failed read is only logged.
     */
    private void checkImpressionLimit(long scale, String adSrc, TaskResult<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot snap = task.getResult();
            long val = 0;
            if (snap.exists()) {
                Log.d("ADCTR", "DocumentSnapshot data: " + snap.getData());
                val = (Long) snap.getData().get("impressions");
            }
            if (val > scale) {
                setNetworkEnabled(adSrc, true);
            }
        } else {
            Log.e("ADCTR", "get failed with ", task.getException());
        }
    }

    /**
     * Names outside the four known networks are ignored, so an unknown name changes nothing in
     * config.
     */
    public void setNetworkEnabled(String adSrc, boolean enabled) {
        if ("admob".equals(adSrc)) {
            config.setAdmobEnabled(enabled);
        } else if ("ironsource".equals(adSrc)) {
            config.setIronSourceEnabled(enabled);
        } else if ("startapp".equals(adSrc)) {
            config.setStartAppEnabled(enabled);
        } else if ("appodeal".equals(adSrc)) {
            config.setAppodealEnabled(enabled);
        }
    }

    /**
     * IronSource counts as enabled only when both its enabled flag and its CT flag are set;
     * unknown names return false.
     */
    public boolean isNetworkEnabled(String adSrc) {
        if ("admob".equals(adSrc)) {
            return config.isAdmobEnabled();
        }
        if ("ironsource".equals(adSrc)) {
            return config.isIronSourceEnabled() && config.isIronSourceCtEnabled();
        }
        if ("startapp".equals(adSrc)) {
            return config.isStartAppEnabled();
        }
        if ("appodeal".equals(adSrc)) {
            return config.isAppodealEnabled();
        }
        return false;
    }

    /**
     * Shows whatever interstitial is ready, then dismisses the dialog; if no ad is ready, the
     * dialog still closes.
     */
    private void onSplashButtonClick(View view) {
        MyApplication.getInstance().getAdManager().showAnyAd();
        splashDialog.dismiss();
    }

    private void onUserEarnedReward(RewardItem item) {
        if (callbackHolder.getRewardedCallback() != null) {
            callbackHolder.getRewardedCallback().onRewardEarned();
        }
    }

    /**
     * Loads an AdMob rewarded ad unless one is already held. The same load callback reloads after
     * each dismissal, and a failed load clears rewardedAd so that the next call tries again.
     */
    public final void loadAdmobRewarded() {
        if (rewardedAd == null) {
            rewardedLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewardedAd = ad;
                    // The click handler of this listener starts the AdMob cooldown and zeroes the
                    // admob CTR counter through logAdEvent before it notifies the rewarded
                    // callback.
                    lifecycleListener = new AdEventCallback() {
                        @Override
                        public void onAdClicked() {
                            AdManager.this.saveAdmobClickTime();
                            AdManager.this.logAdEvent("CLICK", "admob");
                            MyApplication.getInstance().getAnalytics().logEvent("REWARDED_CLICKED", null);
                            if (callbackHolder.getRewardedCallback() != null) {
                                callbackHolder.getRewardedCallback().onAdClicked();
                            }
                        }
                    };
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            splashShowing = false;
                            MyApplication.getInstance().unregisterActivityLifecycleCallbacks(lifecycleListener);
                            // Cleared before the reload, so the dismissed ad is not held while the
                            // next one loads with the same rewardedLoadCallback.
                            rewardedAd = null;
                            RewardedAd.load(MyApplication.getInstance().getActivity(),
                                    config.getAdmobRewardedId(),
                                    buildAdRequest(),
                                    rewardedLoadCallback);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            splashShowing = true;
                            // The lifecycle listener is registered only while the ad is on screen
                            // and is removed on dismissal.
                            MyApplication.getInstance().registerActivityLifecycleCallbacks(lifecycleListener);
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    rewardedAd = null;
                }
            };
            OnUserEarnedRewardListener rewardListener = item -> onUserEarnedReward(item);
            RewardedAd.load(MyApplication.getInstance().getActivity(),
                    config.getAdmobRewardedId(),
                    buildAdRequest(),
                    rewardedLoadCallback);
        }
    }

    /**
     * Loads an AdMob interstitial unless one is held. After that the ad refills itself: each
     * dismissal clears it, notifies the close callback and loads the next one with the same
     * callback.
     */
    public final void loadAdmobInterstitial() {
        if (interstitialAd == null) {
            interstitialLoadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    // Each loaded ad gets a new listener, which the dismissal handler unregisters.
                    // Its click starts the AdMob cooldown, so showAnyAd then skips AdMob
                    // interstitials until the cooldown ends.
                    lifecycleListener = new AdEventCallback() {
                        @Override
                        public void onAdClicked() {
                            AdManager.this.saveAdmobClickTime();
                            AdManager.this.logAdEvent("CLICK", "admob");
                            MyApplication.getInstance().getAnalytics().logEvent("INTER_CLICKED", null);
                            if (callbackHolder.getInterstitialCallback() != null) {
                                callbackHolder.getInterstitialCallback().onAdClicked();
                            } else if (callbackHolder.getSplashCallback() != null) {
                                callbackHolder.getSplashCallback().onAdClicked();
                            } else if (callbackHolder.getResumeCallback() != null) {
                                callbackHolder.getResumeCallback().onAdClicked();
                            } else if (callbackHolder.getExitCallback() != null) {
                                callbackHolder.getExitCallback().onAdClicked();
                            }
                        }
                    };
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            splashShowing = false;
                            MyApplication.getInstance().unregisterActivityLifecycleCallbacks(lifecycleListener);
                            // Cleared before the close callbacks run, so a callback that calls
                            // showAnyAd on close will not reuse the dismissed ad.
                            interstitialAd = null;
                            if (callbackHolder.getInterstitialCallback() != null) {
                                callbackHolder.getInterstitialCallback().onAdClosed();
                            } else if (callbackHolder.getSplashCallback() != null) {
                                callbackHolder.getSplashCallback().onAdClosed();
                            } else if (callbackHolder.getResumeCallback() != null) {
                                callbackHolder.getResumeCallback().onAdClosed();
                            } else if (callbackHolder.getExitCallback() != null) {
                                callbackHolder.getExitCallback().onAdClosed();
                            }
                            // The reload uses the stored interstitialLoadCallback, so the load
                            // notice for the next ad reaches whichever callback has priority at
                            // that time.
                            InterstitialAd.load(MyApplication.getInstance().getActivity(),
                                    config.getInterstitialId(),
                                    buildAdRequest(),
                                    interstitialLoadCallback);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            if (callbackHolder.getInterstitialCallback() != null) {
                                callbackHolder.getInterstitialCallback().onAdFailedToShow();
                            } else if (callbackHolder.getSplashCallback() != null) {
                                callbackHolder.getSplashCallback().onAdFailedToShow();
                            } else if (callbackHolder.getResumeCallback() != null) {
                                callbackHolder.getResumeCallback().onAdFailedToShow();
                            } else if (callbackHolder.getExitCallback() != null) {
                                callbackHolder.getExitCallback().onAdFailedToShow();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Marks the ad as on screen, counts the impression and registers the
                            // click listener before any show callback runs.
                            splashShowing = true;
                            logAdEvent("IMPRESSION", "admob");
                            MyApplication.getInstance().registerActivityLifecycleCallbacks(lifecycleListener);
                            if (callbackHolder.getInterstitialCallback() != null) {
                                callbackHolder.getInterstitialCallback().onAdShown();
                            } else if (callbackHolder.getSplashCallback() != null) {
                                callbackHolder.getSplashCallback().onAdShown();
                            } else if (callbackHolder.getResumeCallback() != null) {
                                callbackHolder.getResumeCallback().onAdShown();
                            } else if (callbackHolder.getExitCallback() != null) {
                                callbackHolder.getExitCallback().onAdShown();
                            }
                        }
                    });
                    // The load notice goes out after the content callback is attached, so a
                    // callback that shows the ad at once still gets the show and close events.
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdLoaded();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdLoaded();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdLoaded();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Clearing the ad on failure lets the next loadAdmobInterstitial call try
                    // again.
                    interstitialAd = null;
                    if (callbackHolder.getInterstitialCallback() != null) {
                        callbackHolder.getInterstitialCallback().onAdFailedToLoad();
                    } else if (callbackHolder.getSplashCallback() != null) {
                        callbackHolder.getSplashCallback().onAdFailedToLoad();
                    } else if (callbackHolder.getResumeCallback() != null) {
                        callbackHolder.getResumeCallback().onAdFailedToLoad();
                    } else if (callbackHolder.getExitCallback() != null) {
                        callbackHolder.getExitCallback().onAdFailedToLoad();
                    }
                }
            };
            InterstitialAd.load(MyApplication.getInstance().getActivity(),
                    config.getInterstitialId(),
                    buildAdRequest(),
                    interstitialLoadCallback);
        }
    }

    /**
     * Shows the first ready interstitial in the order AdMob (outside its cooldown), IronSource,
     * Appodeal, StartApp, and returns true once a show call has been made. A true result does not
     * promise display, because a later show failure arrives through onAdFailedToShow. Returns
     * false when no activity is set or no network is ready.
     */
    public boolean showAnyAd() {
        boolean res = false;
        if (MyApplication.getInstance().getActivity() != null && config != null) {
            if (interstitialAd != null && !isInAdmobCooldown()) {
                interstitialAd.show(MyApplication.getInstance().getActivity());
                res = true;
            }
            if (!res && config.getIronSourceId() != null
                    && IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
                res = true;
            }
            if (!res && config.getAppodealId() != null
                    && Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                Appodeal.show(MyApplication.getInstance().getActivity(), Appodeal.INTERSTITIAL);
                res = true;
            }
            if (!res) {
                if (startAppInterstitial != null && startAppInterstitial.isReady()) {
                    // startAppDisplayListener was built by the same loadStartAppInterstitial call
                    // that created this ready ad.
                    startAppInterstitial.showAd(startAppDisplayListener);
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Offers a splash ad in a bottom dialog that cannot be cancelled and whose button calls
     * showAnyAd. Nothing happens while an ad is on screen, while the activity is finishing, while
     * the dialog is already up, or when no network is ready. A current activity is required, since
     * isFinishing is called on it directly.
     */
    public void showSplashDialog() {
        if (!splashShowing
                && !MyApplication.getInstance().getActivity().isFinishing()
                && (splashDialog == null || !splashDialog.isShowing())
                && getActiveNetwork() != null
                ) {
            View view = LayoutInflater.from(MyApplication.getInstance().getActivity()).inflate(R.layout.dialog_splash_ad, null);
            Button dialogAdBtn = view.findViewById(R.id.dialogSplashAdBtn);
            // The button shows the ad and closes the dialog in that order; see
            // onSplashButtonClick.
            dialogAdBtn.setOnClickListener(button -> onSplashButtonClick(button));
            AlertDialog.Builder splashAdDialogBuilder = new AlertDialog.Builder(MyApplication.getInstance().getActivity());
            splashAdDialogBuilder.setView(view);
            splashAdDialogBuilder.setCancelable(false);
            splashDialog = splashAdDialogBuilder.create();
            // The transparent window background leaves the inflated layout to define the visible
            // shape of the dialog.
            splashDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            splashDialog.getWindow().setGravity(Gravity.BOTTOM);
            splashDialog.show();
        }
    }

    // True when "another" comes before "verifying" in AD_NETWORKS, or when either is not listed
    public static boolean isNetworkPrioritized(String network, String another, String verifying) {
        // A null network is never prioritized, whatever the other two arguments are. Example:
        // another admob (index 0) with verifying appodeal (index 2) gives true, while another
        // startapp (3) with verifying ironsource (1) gives false, and so does passing the same
        // listed name twice.
        if (network == null) {
            return false;
        }
        // A null competitor leaves the network prioritized.
        if (another != null) {
            int verifyingIndex = AD_NETWORKS.indexOf(verifying);
            if (verifyingIndex != -1) {
                int anotherIndex = AD_NETWORKS.indexOf(another);
                if (anotherIndex >= verifyingIndex) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets up splash ads when opening, exit or resume splashes are configured. It stores the
     * splash callback, installs the resume counter once, loads interstitials from every configured
     * network, reports how many were requested, and hooks the back button for the exit ad.
     */
    public void showAdsIfNeeded(AdCallback callback) {
        if (config.isSplashOnOpenEnabled()
                || config.isSplashOnExitEnabled()
                || config.getSplashOnResumeFreq() > 0
            ) {
            callbackHolder.setSplashCallback(callback);

            if (lifecycleCallbacks == null) {
                // Shows the splash ad every N starts of the main activity
                lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // Only MainActivity starts count toward the frequency; other activities
                        // pass through unchanged.
                        if (activity instanceof MainActivity) {
                            if (!splashShowing) {
                                if (config.getSplashOnResumeFreq() > 0) {
                                    // Example with frequency 3: the first two starts raise the
                                    // counter from 1 to 3, and the third start matches, shows the
                                    // dialog and resets the counter to 1, so every third start
                                    // offers an ad.
                                    if (adCounter == config.getSplashOnResumeFreq()) {
                                        // The temporary resume callback clears itself when its ad
                                        // closes.
                                        callbackHolder.setResumeCallback(new AdCallback() {
                                            @Override
                                            public void onAdClosed() {
                                                callbackHolder.setResumeCallback(null);
                                            }
                                        });
                                        MyApplication.getInstance().getAdManager().showSplashDialog();
                                        adCounter = 1;
                                    } else {
                                        adCounter++;
                                    }
                                }
                            } else if (splashShowing && resumedFromAd) {
                                resumedFromAd = false;
                                splashShowing = false;
                            }
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // Destroying any activity sets the counter to 0, so with frequency 3 the
                        // next ad needs four MainActivity starts instead of three.
                        adCounter = 0;
                    }
                };
                MyApplication.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }

            // AdMob counts as requested only outside its click cooldown. Appodeal is counted even
            // though setupAppodealInterstitial only registers callbacks.
            int adsRequested = 0;
            if (config.getInterstitialId() != null
                    && !isInAdmobCooldown()) {
                loadAdmobInterstitial();
                adsRequested = 1;
            }
            if (config.getIronSourceId() != null) {
                loadIronSourceInterstitial();
                adsRequested++;
            }
            if (config.getAppodealId() != null) {
                setupAppodealInterstitial();
                adsRequested++;
            }
            if (config.getStartAppId() != null) {
                loadStartAppInterstitial();
                adsRequested++;
            }

            if (callback != null) {
                // Receives the number of networks asked for, from 0 to 4, which is not the number
                // of ads that loaded.
                callback.onAdsRequested(adsRequested);
            }

            // The exit hook is installed only when at least one network was requested and exit
            // splashes are turned on.
            if (adsRequested > 0
                    && config.isSplashOnExitEnabled()
                    ) {
                // On the last back press an ad is shown before the exit dialog
                MyApplication.getInstance().getActivity().getOnBackPressedDispatcher().addCallback(MyApplication.getInstance().getActivity(), new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Fragments are popped first. A failure while popping is swallowed, and
                        // the press then has no further effect.
                        int backStackEntryCount = MyApplication.getInstance().getActivity().getSupportFragmentManager().getBackStackEntryCount();
                        if (backStackEntryCount > 0) {
                            try {
                                MyApplication.getInstance().getActivity().getSupportFragmentManager().popBackStackImmediate();
                            } catch (Exception ignored) {
                            }
                        } else {
                            // Exit callback events follow the usual dispatch order, so this
                            // callback hears from the ad only while the interstitial, splash and
                            // resume callbacks are all null. Its onAdShown opens the exit
                            // confirmation over the ad, and OK finishes the activity.
                            callbackHolder.setExitCallback(new AdCallback() {
                                @Override
                                public void onAdShown() {
                                    try {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyApplication.getInstance().getActivity());
                                        alertDialog.setTitle(R.string.dialog_exit_title);
                                        alertDialog.setMessage(R.string.dialog_exit_text);
                                        alertDialog.setPositiveButton(R.string.ok, (di, i) -> onExitConfirmed(di, i));
                                        alertDialog.setNegativeButton(R.string.cancel, null);
                                        alertDialog.show();
                                    } catch (Exception ignored) {
                                    }
                                }

                                private void onExitConfirmed(DialogInterface dialogInterface, int i) {
                                    MyApplication.getInstance().getActivity().finish();
                                }

                                @Override
                                public void onAdClosed() {
                                    // Removing itself on close lets a later back press install a
                                    // fresh exit callback.
                                    callbackHolder.setExitCallback(null);
                                }
                            });
                            // With no ready ad, the activity finishes at once, without the
                            // confirmation dialog.
                            if (!AdManager.this.showAnyAd()) {
                                MyApplication.getInstance().getActivity().finish();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the rewarded callback, then prepares rewarded ads on every configured network. Unlike
     * the splash path, the AdMob rewarded load does not check the click cooldown.
     */
    public void loadRewardedAds(AdCallback callback) {
        callbackHolder.setRewardedCallback(callback);
        if (config.getAdmobRewardedId() != null) {
            loadAdmobRewarded();
        }
        if (config.getIronSourceId() != null) {
            setupIronSourceRewarded();
        }
        if (config.getAppodealId() != null) {
            setupNonSkippableVideo();
        }
        if (config.getStartAppId() != null) {
            loadStartAppRewarded();
        }
    }

    /**
     * Stores the interstitial callback, which then takes priority over the splash, resume and exit
     * callbacks for every interstitial event, and loads on each configured network. The AdMob load
     * here does not check the click cooldown, although showAnyAd does.
     */
    public void loadInterstitialAds(AdCallback callback) {
        callbackHolder.setInterstitialCallback(callback);
        if (config.getInterstitialId() != null) {
            loadAdmobInterstitial();
        }
        if (config.getIronSourceId() != null) {
            loadIronSourceInterstitial();
        }
        if (config.getAppodealId() != null) {
            setupAppodealInterstitial();
        }
        if (config.getStartAppId() != null) {
            loadStartAppInterstitial();
        }
    }

    /**
     * Must run before any loader. It reads Remote Config into config, where a numeric flag counts
     * as on only when it equals 1, and decides whether AdMob is allowed in this country. It then
     * starts the CTR loop, clears all ids when ads are off, and initialises each SDK that still
     * has an id.
     */
    public void initAds(boolean adsDisabled, boolean admobAllowed, String countryCode) {
        FirebaseRemoteConfig remoteConfig = MyApplication.getInstance().getRemoteConfig();
        // With this 0 default, every flag read with it is off when Remote Config lacks the key.
        Long defaultValue = 0L;
        long npaEnabled = RemoteConfigUtils.getLong(remoteConfig, "admobNpaEnabled", defaultValue);
        config.setNpaEnabled(npaEnabled == 1L);
        config.setForceCT(RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "forceCT", defaultValue).longValue() == 1L);
        config.setIronSourceForceCT(RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "ironsourceForceCT", defaultValue).longValue() == 1L);
        config.setIronSourceId(RemoteConfigUtils.getString(MyApplication.getInstance().getRemoteConfig(), "ironsourceId", null));
        config.setAppodealId(RemoteConfigUtils.getString(MyApplication.getInstance().getRemoteConfig(), "appodealId", null));
        config.setStartAppId(RemoteConfigUtils.getString(MyApplication.getInstance().getRemoteConfig(), "startappId", null));
        config.setSplashOnOpenEnabled(RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "adSplashOnOpen", defaultValue).longValue() == 1L);
        config.setSplashOnExitEnabled(RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "adSplashOnExit", defaultValue).longValue() == 1L);
        // The resume frequency is stored as a raw count; 0 switches resume splashes off, because
        // showAdsIfNeeded and the lifecycle hook only act on values above 0.
        config.setSplashOnResumeFreq(RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "adSplashOnResumeFreq", defaultValue));
        config.setBannerPreventTime(RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "bannerPreventTime", defaultValue));
        config.setBannerClickRate(RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "bannerCtLower", defaultValue));
        config.setAdmobMinTier(RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "admobMinTier", defaultValue));
        boolean showAdsOnSafeMode = RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "showAdsOnSafeMode", defaultValue).longValue() == 1L;
        // AdMob is blocked when the country is outside the configured minimum tier
        boolean admobBlocked = config.getAdmobMinTier() != 0L && (config.getAdmobMinTier() == 1L
                ? !AdConfig.TIER1_COUNTRIES.contains(countryCode)
                : config.getAdmobMinTier() == 2L && !AdConfig.TIER1_COUNTRIES.contains(countryCode)
                && !AdConfig.TIER2_COUNTRIES.contains(countryCode));
        // Tier example: with admobMinTier 2, a country in TIER2_COUNTRIES is not blocked, but one
        // in neither list is; a minTier of 0, or any value other than 1 or 2, never blocks. When
        // AdMob is blocked or not allowed, its four ids are not read here.
        if (!admobBlocked && admobAllowed) {
            config.setAdmobId(RemoteConfigUtils.getString(MyApplication.getInstance().getRemoteConfig(), "admobId", null));
            config.setAdmobBannerId(RemoteConfigUtils.getString(MyApplication.getInstance().getRemoteConfig(), "admobId_banner", null));
            config.setInterstitialId(RemoteConfigUtils.getString(MyApplication.getInstance().getRemoteConfig(), "admobId_interstitial", null));
            config.setAdmobRewardedId(RemoteConfigUtils.getString(MyApplication.getInstance().getRemoteConfig(), "admobId_rewarded", null));
        }
        long admobLockdown = RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "admobLockdown", defaultValue);
        config.setAdmobCooldownMinutes(admobLockdown);
        // Safe mode turns off forced CT and skips the CTR refresh; otherwise setupAds runs with
        // adCtr, which defaults to 7.
        if (MyApplication.getInstance().getActivity().isSafeMode()) {
            config.setForceCT(false);
        } else if (config.isAdCtrEnabled()) {
            setupAds(RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "adCtr", 7L));
        }
        // The test is adsDisabled || (safe mode && !showAdsOnSafeMode). Nulling every id turns all
        // later loaders, show methods and SDK initialisations into no-ops until config is filled
        // again.
        if (adsDisabled || MyApplication.getInstance().getActivity().isSafeMode() && !showAdsOnSafeMode) {
            config.setAdmobId(null);
            config.setAdmobBannerId(null);
            config.setInterstitialId(null);
            config.setAdmobRewardedId(null);
            config.setIronSourceId(null);
            config.setAppodealId(null);
            config.setStartAppId(null);
        }
        if (config.getAdmobId() != null) {
            // AdMob is initialised only when the general AdMob id survived the tier check and the
            // disable step above.
            MobileAds.initialize(MyApplication.getInstance().getActivity(),
                    status -> onMobileAdsInitialized(status));
        }
        if (config.getIronSourceId() != null) {
            IronSource.init(MyApplication.getInstance().getActivity(), config.getIronSourceId());
            // Forwards pause and resume of MainActivity to IronSource; other activities are not
            // reported to it.
            MyApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity instanceof MainActivity) {
                        IronSource.onPause(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity instanceof MainActivity) {
                        IronSource.onResume(activity);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }
            });
        }
        if (config.getAppodealId() != null) {
            boolean appodealConsent = RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "appodealConsent", defaultValue).longValue() == 1L;
            // With banner auto-cache off, loadAppodealBanner decides when a banner is fetched. The
            // SDK is initialised for interstitial, banner and non-skippable video, with consent
            // taken from Remote Config.
            Appodeal.setAutoCache(Appodeal.BANNER, false);
            Appodeal.disableLocationPermissionCheck();
            Appodeal.disableWriteExternalStoragePermissionCheck();
            Appodeal.initialize(MyApplication.getInstance().getActivity(), config.getAppodealId(), Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.NON_SKIPPABLE_VIDEO, appodealConsent);
        }
        if (config.getStartAppId() != null) {
            // StartApp return ads and the StartApp splash are turned off, and the consent flag
            // from Remote Config is recorded with the current time.
            StartAppSDK.init(MyApplication.getInstance().getActivity(), config.getStartAppId(), false);
            StartAppSDK.enableReturnAds(false);
            boolean startAppConsent = RemoteConfigUtils.getLong(MyApplication.getInstance().getRemoteConfig(), "startappConsent", defaultValue).longValue() == 1L;
            StartAppSDK.setUserConsent(MyApplication.getInstance().getActivity(), "pas", System.currentTimeMillis(), startAppConsent);
            StartAppAd.disableSplash();
        }
    }

    /**
     * Repeats the readiness checks and the order of showAnyAd without showing anything, and
     * returns the network that showAnyAd would use, or null. showSplashDialog uses it to decide
     * whether to offer an ad.
     */
    public String getActiveNetwork() {
        if (MyApplication.getInstance().getActivity() != null && config != null) {
            if (interstitialAd != null && !isInAdmobCooldown()) {
                return "admob";
            }
            if (config.getIronSourceId() != null && IronSource.isInterstitialReady()) {
                return "ironsource";
            }
            if (config.getAppodealId() != null && Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                return "appodeal";
            }
            if (config.getStartAppId() != null) {
                if (startAppInterstitial != null && startAppInterstitial.isReady()) {
                    return "startapp";
                }
            }
        }
        return null;
    }
}
