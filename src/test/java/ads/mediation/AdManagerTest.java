/*
 * Drives AdManager through a real MainActivity start under Robolectric. Each test fills remote;
 * start() then pushes it into FirebaseRemoteConfig, builds the activity and idles the main looper,
 * so the posted load callbacks have run before any assertion. Later changes to remote take effect
 * only after another setValues or start(). Impression counts live in the Firestore collection
 * adCTRs, and a test writes them before start() when the CTR gate must see them at launch.
 * PlaceholderAd.failLoads decides whether loads fill, and failLoadsInARow clears it after a set
 * number of failed callbacks.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bass.ultra.booster.free.R;

import callbacks.AdCallback;

import com.MainActivity;
import com.MyApplication;
import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.ads.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.PlaceholderAd;
import tasks.TaskResult;

/** AdManager joined to its networks, driven the way the app runs it: MainActivity from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Remote config keys and values for the next start() or setValues; numbers are put as ints and
     * read back through the app's config getters.
     */
    private final Map<String, Object> remote = new HashMap<>();
    /**
     * Controller of the activity from the latest start(); the lifecycle tests pause, stop and
     * resume through it, so start() must run first.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Every media source gets a 1000 ms duration and no prepare delay, so media the activity
        // loads during setup has info to go by.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // These values are statics and outlive a test, so each test begins with loads that fill.
        PlaceholderAd.failLoads = false;
        // The SDK stand-ins keep their state in statics; a new process starts without any.
        clearStatic(IronSource.class, "interstitialReady");
        clearStatic(Appodeal.class, "interstitialLoaded");
        Appodeal.activity = null;
        // Zero for every network, so no network starts enabled by an earlier test's count; a test
        // that needs a count stores it after this and before start().
        for (String network : AdManager.AD_NETWORKS) {
            storeImpressions(network, 0L);
        }
    }

    /**
     * Writes false into a static boolean by reflection; the null target works only because the
     * field is static, and a wrong name throws and fails setUp.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(null, false);
    }

    /**
     * setup() runs create, start and resume, and the idle afterwards runs the SDK callbacks those
     * steps posted; a second call in one test builds a new activity from the current remote map.
     */
    private MainActivity start() {
        FirebaseRemoteConfig.setValues(remote);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Looked up on each call through the application singleton rather than held in a field.
     */
    private static AdManager ads() {
        return MyApplication.getInstance().getAdManager();
    }

    /**
     * Runs what is due on the main looper at the current shadow time; delayed posts stay queued,
     * which is why the time-based tests use idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The per-network document whose impressions field the CTR gate reads.
     */
    private static DocumentReference ctr(String network) {
        return FirebaseFirestore.getInstance().collection("adCTRs").document(network);
    }

    /**
     * set replaces the whole document, and the idle lets the write finish before the app reads it.
     */
    private static void storeImpressions(String network, long count) {
        Map<String, Object> data = new HashMap<>();
        data.put("impressions", count);
        ctr(network).set(data);
        idle();
    }

    /**
     * The read completes only after idle, so getResult is taken afterwards; a Long was written, so
     * tests compare with long literals.
     */
    private static Object impressions(String network) {
        TaskResult<DocumentSnapshot> task = ctr(network).get();
        idle();
        return task.getResult().getData().get("impressions");
    }

    /** Shows the first ready ad and returns its placeholder dialog, after its "shown" callbacks ran. */
    private static Dialog showAd() {
        // The dialog is taken right after showAnyAd, so the ad must open synchronously; the idle
        // then runs its posted shown callbacks, such as impression counting.
        assertTrue(ads().showAnyAd());
        Dialog ad = ShadowDialog.getLatestDialog();
        idle();
        return ad;
    }

    /**
     * Dismissal runs the network's closed callback and any reload it starts, and idle lets both
     * finish.
     */
    private static void close(Dialog ad) {
        ad.dismiss();
        idle();
    }

    /**
     * Appends name:event to a list shared by several recorders, so one list shows which callback
     * got each event and in what order.
     */
    private static class Recorder extends AdCallback {
        final List<String> events;
        final String name;

        Recorder(List<String> events, String name) {
            this.events = events;
            this.name = name;
        }

        @Override
        public void onAdLoaded() {
            events.add(name + ":loaded");
        }

        @Override
        public void onAdShown() {
            events.add(name + ":shown");
        }

        @Override
        public void onAdClicked() {
            events.add(name + ":clicked");
        }

        @Override
        public void onAdClosed() {
            events.add(name + ":closed");
        }
    }

    @Test
    public void initAdsTakesIdsTierAndCooldownFromRemoteConfigAndStartsEachNetwork() {
        // Each key below maps one-to-one onto a config getter asserted after start().
        remote.put("admobId", "app");
        remote.put("admobId_banner", "banner");
        remote.put("admobId_interstitial", "inter");
        remote.put("admobId_rewarded", "rewarded");
        remote.put("ironsourceId", "is");
        remote.put("appodealId", "ap");
        remote.put("startappId", "sa");
        // admobLockdown becomes the AdMob cooldown in minutes, and admobNpaEnabled 1 reads back as
        // true.
        remote.put("admobLockdown", 30);
        remote.put("admobNpaEnabled", 1);
        MainActivity activity = start();

        AdManager ads = ads();
        assertEquals("app", ads.config.getAdmobId());
        assertEquals("banner", ads.config.getAdmobBannerId());
        assertEquals("inter", ads.config.getInterstitialId());
        assertEquals("rewarded", ads.config.getAdmobRewardedId());
        assertEquals("is", ads.config.getIronSourceId());
        assertEquals("ap", ads.config.getAppodealId());
        assertEquals("sa", ads.config.getStartAppId());
        assertEquals(30, ads.config.getAdmobCooldownMinutes());
        assertTrue(ads.config.isNpaEnabled());
        // Appodeal was handed the activity this start() built; setUp cleared any earlier one.
        assertSame(activity, Appodeal.activity);
        // Each network's banner and interstitial came through its initialised SDK.
        assertTrue(ads.interstitialAd != null && IronSource.isInterstitialReady() && Appodeal.isLoaded(Appodeal.INTERSTITIAL));
        assertTrue(ads.startAppInterstitial.isReady());
    }

    /**
     * Clears the id first, so a non-null result proves this initAds call set it; a first argument
     * of false keeps ads on, while true clears every id.
     */
    private String admobIdAfterInit(boolean admobAllowed, String countryCode) {
        ads().config.setAdmobId(null);
        ads().initAds(false, admobAllowed, countryCode);
        return ads().config.getAdmobId();
    }

    @Test
    public void admobTierKeepsAdmobOutsideTheAllowedCountries() {
        remote.put("admobId", "app");
        // Tier 1 admits US but not IT, and admobAllowed false drops AdMob even for US.
        remote.put("admobMinTier", 1);
        start();
        assertNull(admobIdAfterInit(true, "IT"));
        assertEquals("app", admobIdAfterInit(true, "US"));
        assertNull(admobIdAfterInit(false, "US"));

        // Tier 2 admits IT as well, but BR still stays out.
        remote.put("admobMinTier", 2);
        // There is no new start(), so the next initAds sees the new tier only once it is pushed
        // here.
        FirebaseRemoteConfig.setValues(remote);
        assertEquals("app", admobIdAfterInit(true, "IT"));
        assertNull(admobIdAfterInit(true, "BR"));
    }

    @Test
    public void adsDisabledAndSafeModeClearEveryId() {
        remote.put("admobId", "app");
        remote.put("ironsourceId", "is");
        remote.put("appodealId", "ap");
        remote.put("startappId", "sa");
        // forceCT 1 turns the CTR gate on at launch.
        remote.put("forceCT", 1);
        MainActivity activity = start();
        assertTrue(ads().config.isAdCtrEnabled());

        // A first argument of true clears every network id, whatever the remote map holds.
        ads().initAds(true, true, "US");
        assertNull(ads().config.getAdmobId());
        assertNull(ads().config.getIronSourceId());
        assertNull(ads().config.getAppodealId());
        assertNull(ads().config.getStartAppId());

        // The shadow package manager now reports safe mode, and the next initAds sees it without a
        // restart.
        shadowOf(activity.getPackageManager()).setSafeMode(true);
        ads().initAds(false, true, "US");
        assertNull(ads().config.getStartAppId());
        // In safe mode the CTR check is off.
        assertFalse(ads().config.isAdCtrEnabled());

        // showAdsOnSafeMode 1 keeps ads in safe mode, so both ids come back on the next initAds.
        remote.put("showAdsOnSafeMode", 1);
        FirebaseRemoteConfig.setValues(remote);
        ads().initAds(false, true, "US");
        assertEquals("sa", ads().config.getStartAppId());
        assertEquals("app", ads().config.getAdmobId());
    }

    /**
     * Every network has a banner id and loads start out failing; each test then picks how many
     * fail before failLoadsInARow lets one fill.
     */
    private MainActivity startWithAllBanners() {
        remote.put("admobId_banner", "banner");
        remote.put("ironsourceId", "is");
        remote.put("appodealId", "ap");
        remote.put("startappId", "sa");
        PlaceholderAd.failLoads = true;
        return start();
    }

    /** Loads keep failing until this many SDK load callbacks, each asked by the one before, have failed. */
    private static void failLoadsInARow(int failures) {
        // The innermost step, which lets loads fill again.
        Runnable enable = () -> PlaceholderAd.failLoads = false;
        // Each pass wraps the step in one more PlaceholderAd.post, so it runs one queued task
        // later: failures 3 gives post(post(enable)), while 2 or anything lower gives a single
        // post.
        for (int i = 2; i < failures; i++) {
            Runnable next = enable;
            enable = () -> PlaceholderAd.post(next);
        }
        PlaceholderAd.post(enable);
    }

    @Test
    public void bannerFallsThroughAdmobIronSourceAndAppodealToStartApp() {
        MainActivity activity = startWithAllBanners();
        ViewGroup bannerView = activity.findViewById(R.id.bannerView);

        ads().setupBannerContainer();
        // Three failures mean AdMob, IronSource and Appodeal find no fill, so StartApp's Banner is
        // the last view added.
        failLoadsInARow(3);
        idle();

        assertTrue(bannerView.getChildAt(bannerView.getChildCount() - 1) instanceof Banner);
        // Appodeal's own container stays empty when its load failed.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.appodealBannerView)).getChildCount());
    }

    @Test
    public void appodealBannerGoesIntoItsOwnViewAndHidesTheOther() {
        MainActivity activity = startWithAllBanners();
        ViewGroup bannerView = activity.findViewById(R.id.bannerView);
        // Children the layout already had; anything the banner setup adds comes after them.
        int before = bannerView.getChildCount();

        ads().setupBannerContainer();
        // Two failures mean AdMob and IronSource miss and Appodeal fills.
        failLoadsInARow(2);
        idle();

        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.appodealBannerView)).getChildCount());
        assertEquals(View.GONE, bannerView.getVisibility());
        // Only the empty AdMob view was added there; StartApp was never asked.
        assertEquals(before + 1, bannerView.getChildCount());
        assertTrue(bannerView.getChildAt(before) instanceof AdView);
    }

    /**
     * Taps the centre of target through the decor view, so every parent on the way sees the touch,
     * including any that intercepts it.
     */
    private static void tap(MainActivity activity, View target) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Centre in window coordinates, which the decor view expects: a view at (0, 50) sized 320
        // by 50 is tapped at (160, 75).
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        // DOWN and then UP 10 ms later at one point make a click; both events share the same down
        // time.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static View admobBanner(MainActivity activity) {
        ViewGroup bannerView = activity.findViewById(R.id.bannerView);
        // The premium screen hid it, and stays under the main screen.
        bannerView.setVisibility(View.VISIBLE);
        // Child 0 of bannerView holds the AdMob container and its child 0 is the AdMob view, so
        // this relies on AdMob being added first.
        return ((ViewGroup) bannerView.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void bannerClicksAreSwallowedByTheClickDiceAndDuringThePreventTime() {
        remote.put("admobId_banner", "banner");
        // bannerCtLower 100 makes the dice swallow this tap, so no click time is stored.
        remote.put("bannerCtLower", 100);
        MainActivity activity = start();
        tap(activity, admobBanner(activity));
        // 0 means no click has been recorded.
        assertEquals(0, ads().getAdmobClickTime());

        // A fresh start() with the dice off but a 5000 ms prevent time; a tap right after launch
        // is still swallowed.
        remote.put("bannerCtLower", 0);
        remote.put("bannerPreventTime", 5000);
        activity = start();
        tap(activity, admobBanner(activity));
        assertEquals(0, ads().getAdmobClickTime());

        // Five seconds of shadow time later the same tap goes through and stores a click time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tap(activity, admobBanner(activity));
        assertTrue(ads().getAdmobClickTime() > 0);
    }

    @Test
    public void showAnyAdTakesTheFirstReadyNetworkInOrder() {
        remote.put("admobId_interstitial", "inter");
        remote.put("ironsourceId", "is");
        remote.put("appodealId", "ap");
        remote.put("startappId", "sa");
        start();
        // With no interstitial callback, events go to the next callback that is set, as
        // eachEventReachesOnlyTheFirstCallbackSet shows.
        ads().callbackHolder.setInterstitialCallback(null);
        // Closing reloads; these reloads find no fill.
        PlaceholderAd.failLoads = true;

        // Each round shows one ad and closes it; the failed reload leaves that network empty, so
        // the next round falls to the following network.
        close(showAd());
        assertNull("AdMob first", ads().interstitialAd);
        assertTrue(IronSource.isInterstitialReady());

        close(showAd());
        assertFalse("then IronSource", IronSource.isInterstitialReady());
        assertTrue(Appodeal.isLoaded(Appodeal.INTERSTITIAL));

        close(showAd());
        assertFalse("then Appodeal", Appodeal.isLoaded(Appodeal.INTERSTITIAL));
        assertTrue(ads().startAppInterstitial.isReady());

        close(showAd());
        assertFalse("then StartApp", ads().startAppInterstitial.isReady());

        // With all four emptied, nothing shows and no network is active.
        assertFalse(ads().showAnyAd());
        assertNull(ads().getActiveNetwork());
    }

    @Test
    public void eachEventReachesOnlyTheFirstCallbackSet() {
        remote.put("startappId", "sa");
        start();
        List<String> events = new ArrayList<>();
        // Callback slots in order; round i clears every slot before i, so slot i is the first one
        // set.
        String[] order = {"interstitial", "splash", "resume", "exit"};
        for (int first = 0; first < order.length; first++) {
            ads().callbackHolder.setInterstitialCallback(first <= 0 ? new Recorder(events, "interstitial") : null);
            ads().callbackHolder.setSplashCallback(first <= 1 ? new Recorder(events, "splash") : null);
            ads().callbackHolder.setResumeCallback(first <= 2 ? new Recorder(events, "resume") : null);
            // exit is always set, so the last round still has a receiver.
            ads().callbackHolder.setExitCallback(new Recorder(events, "exit"));
            // Cleared only once this round's callbacks are in place.
            events.clear();
            close(showAd());
            // The explicit reload adds the loaded event; the list must hold shown, closed and
            // loaded for the same callback and nothing else.
            ads().loadStartAppInterstitial();
            idle();
            String name = order[first];
            assertEquals(List.of(name + ":shown", name + ":closed", name + ":loaded"), events);
        }
    }

    @Test
    public void splashDialogOpensOnOpenAndItsButtonShowsTheAd() {
        // adSplashOnOpen 1 opens the splash dialog during start().
        remote.put("adSplashOnOpen", 1);
        remote.put("startappId", "sa");
        start();
        ads().callbackHolder.setInterstitialCallback(null);

        assertTrue(ads().splashDialog.isShowing());
        // The button closes the splash and shows the ad; splashShowing is true afterwards.
        ads().splashDialog.findViewById(R.id.dialogSplashAdBtn).performClick();
        idle();
        assertFalse(ads().splashDialog.isShowing());
        assertTrue(ads().splashShowing);
        // The ad came from StartApp's interstitial, which is now used up.
        assertFalse(ads().startAppInterstitial.isReady());
    }

    /** Stops and starts MainActivity until the resume splash opens; returns how many starts it took. */
    private int startsUntilSplash() {
        // Each start is a full pause, stop, start and resume; -1 after ten starts makes the
        // callers' assertions fail.
        for (int starts = 1; starts <= 10; starts++) {
            controller.pause().stop().start().resume();
            idle();
            // splashDialog stays null until the first splash, hence the check before isShowing.
            if (ads().splashDialog != null && ads().splashDialog.isShowing()) {
                return starts;
            }
        }
        return -1;
    }

    @Test
    public void splashDialogOpensOnEveryNthStart() {
        remote.put("adSplashOnResumeFreq", 3);
        remote.put("startappId", "sa");
        start();

        // The launch is not counted: the splash comes on the third restart after it, and again
        // three restarts after each dismissal.
        assertEquals(3, startsUntilSplash());
        // Dismissed so the next count looks for a new opening, not this dialog.
        ads().splashDialog.dismiss();
        assertEquals(3, startsUntilSplash());
        ads().splashDialog.dismiss();
        assertEquals(3, startsUntilSplash());
    }

    @Test
    public void exitAdOnBackAtTheRootOpensTheExitDialogThatFinishes() {
        remote.put("adSplashOnExit", 1);
        remote.put("startappId", "sa");
        MainActivity activity = start();
        ads().callbackHolder.setInterstitialCallback(null);

        // Back with an exit ad ready; after idle the latest dialog is the exit alert, and the
        // activity stays open until its positive button is pressed.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_exit_text),
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAtTheRootWithNoAdReadyFinishesAtOnce() {
        remote.put("adSplashOnExit", 1);
        remote.put("startappId", "sa");
        // No ad fills, so nothing is ready for the exit.
        PlaceholderAd.failLoads = true;
        MainActivity activity = start();

        activity.getOnBackPressedDispatcher().onBackPressed();
        // No idle before the check, because finishing happens inside the back press itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterAResumeSplashAdTheExitAdStillOpensTheExitDialog() {
        remote.put("adSplashOnResumeFreq", 1);
        remote.put("adSplashOnExit", 1);
        remote.put("startappId", "sa");
        MainActivity activity = start();
        ads().callbackHolder.setInterstitialCallback(null);
        // Any positive count proves the resume splash opened.
        assertTrue(startsUntilSplash() > 0);

        // The button shows the ad, whose dialog becomes the latest one; closing it runs the resume
        // callback's close.
        ads().splashDialog.findViewById(R.id.dialogSplashAdBtn).performClick();
        idle();
        close(ShadowDialog.getLatestDialog());
        assertNull("the resume callback clears itself on close", ads().callbackHolder.getResumeCallback());

        // The splash ad used up StartApp's interstitial; without this reload, back would find no
        // ad and finish at once.
        ads().loadStartAppInterstitial();
        idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof AlertDialog && exit.isShowing());
    }

    @Test
    public void rewardedAdsLoadOnlyForACallbackOnStartApp() {
        remote.put("admobId_rewarded", "rewarded");
        remote.put("startappId", "sa");
        start();

        // With no callback, only the AdMob rewarded ad loads and StartApp's stays empty.
        ads().loadRewardedAds(null);
        idle();
        assertNotNull(ads().rewardedAd);
        assertFalse(ads().startAppRewarded.isReady());

        // Any callback, even the base AdCallback, makes StartApp load its rewarded ad too.
        ads().loadRewardedAds(new AdCallback());
        idle();
        assertTrue(ads().startAppRewarded.isReady());
    }

    @Test
    public void impressionsAreCountedAndAClickDisablesTheNetworkUntilSetupAdsFindsEnough() {
        // Counts must be stored before start(), since the gate reads them at launch with forceCT
        // on.
        storeImpressions("admob", 15L);
        storeImpressions("ironsource", 14L);
        remote.put("forceCT", 1);
        remote.put("admobId_interstitial", "inter");
        remote.put("admobLockdown", 30);
        start();
        // adCtr defaults to 7: more than 100 / 7 = 14 impressions enable a network.
        assertTrue(ads().isNetworkEnabled("admob"));
        // IronSource's 14 is not more than 14, so it stays off.
        assertFalse(ads().isNetworkEnabled("ironsource"));
        List<String> events = new ArrayList<>();
        ads().callbackHolder.setInterstitialCallback(new Recorder(events, "interstitial"));

        Dialog ad = showAd();
        // Showing counted one impression, so 15 became 16.
        assertEquals(16L, impressions("admob"));

        // The click on the AdMob ad leaves the app.
        int logged = FirebaseAnalytics.getInstance(ad.getContext()).getEvents().size();
        // Pausing the activity while the ad is up is what registers the click, and idle lets its
        // callbacks and writes finish.
        controller.pause();
        idle();
        assertTrue(events.contains("interstitial:clicked"));
        // logged was the event count before the pause, so this index is the first event the click
        // logged.
        assertEquals("INTER_CLICKED", FirebaseAnalytics.getInstance(ad.getContext()).getEvents().get(logged));
        // The click turns AdMob off, resets its count to 0 and starts the cooldown.
        assertFalse(ads().isNetworkEnabled("admob"));
        assertEquals(0L, impressions("admob"));
        assertTrue(ads().isInAdmobCooldown());
        controller.resume();
        close(ad);

        // Reloaded, but AdMob sits out its cooldown.
        assertNotNull(ads().interstitialAd);
        assertFalse(ads().showAnyAd());

        // With 15 stored again, setupAds(7) rereads the counts; 15 clears 100 / 7 = 14, so AdMob
        // is back on.
        storeImpressions("admob", 15L);
        ads().setupAds(7);
        idle();
        assertTrue(ads().isNetworkEnabled("admob"));
    }

    @Test
    public void admobCooldownLastsTheConfiguredMinutes() {
        remote.put("admobLockdown", 30);
        start();
        // The context from MyApplication, whose SETTINGS preferences hold the AdMob click time.
        Context context = MyApplication.getInstance().getActivity();
        long now = System.currentTimeMillis();

        // ADMOB_CLICKED is a millisecond timestamp: 29 minutes ago is inside the 30-minute
        // cooldown and 31 minutes ago is outside. commit() writes at once, so the next check sees
        // it.
        context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putLong("ADMOB_CLICKED", now - 29 * 60_000L).commit();
        assertTrue(ads().isInAdmobCooldown());
        context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putLong("ADMOB_CLICKED", now - 31 * 60_000L).commit();
        assertFalse(ads().isInAdmobCooldown());
    }

    @Test
    public void aNetworkIsPrioritizedUnlessBothAreListedAndTheOtherIsNotAhead() {
        // With "cross" as the first argument, admob wins over ironsource, startapp does not, and a
        // network never wins over itself.
        assertTrue(AdManager.isNetworkPrioritized("cross", "admob", "ironsource"));
        assertFalse(AdManager.isNetworkPrioritized("cross", "startapp", "ironsource"));
        assertFalse(AdManager.isNetworkPrioritized("cross", "ironsource", "ironsource"));
        // Either name unlisted: prioritized.
        assertTrue(AdManager.isNetworkPrioritized("cross", "", "ironsource"));
        assertTrue(AdManager.isNetworkPrioritized("cross", "admob", null));
        // A null first argument gives false, even for the pair that gave true above.
        assertFalse(AdManager.isNetworkPrioritized(null, "admob", "ironsource"));
    }
}
