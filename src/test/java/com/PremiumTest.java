/*
 * Robolectric tests of the premium offer that MainActivity shows on launch. Each test writes a
 * product catalogue as JSON to a temporary file and points the billing.catalogue.file property at
 * it. Tests may also seed remote-config values and override message strings, then launch through
 * start(), which runs the lifecycle and drains the main looper before any assertion. Tests then
 * check the offer's views, the purchase flows and how the app leaves the offer. setUp clears
 * remote values and gives every MediaPlayer data source media info, and tearDown clears the
 * property so no later test reads a stale catalogue.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.bassboost.BassBoostFragment;

import bass.ultra.booster.free.R;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import nl.dionsegijn.konfetti.KonfettiView;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Left without its closing brace so ALTERNATIVE can be appended before the object is closed;
     * MONTHLY + "}" is a catalogue holding only the monthly product.
     */
    private static final String MONTHLY = "{\"premium_subscription\": {\"price\": \"$1.99\"}";
    /**
     * Starts with a comma, so it only forms valid JSON when appended to MONTHLY and followed by
     * "}".
     */
    private static final String ALTERNATIVE = ", \"premium_subscription_alternative\": {\"price\": \"$9.99\"}";

    /**
     * Each test gets a fresh directory for its catalogue file, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Passing null drops values a previous test set, so each test starts from the app's
        // defaults unless it sets its own.
        FirebaseRemoteConfig.setValues(null);
        // MediaInfo(1000, 0) reports a 1000 ms duration and no preparation delay for any source,
        // so players the screens create can be prepared without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Cleared so a test that never calls start() cannot pick up the file path left by an
        // earlier test.
        System.clearProperty("billing.catalogue.file");
    }

    // Starts the app with the given products on sale and the given messages.
    private MainActivity start(String catalogue, Map<String, String> messages) throws Exception {
        // A new file per call, so two start() calls in one test would not overwrite each other's
        // catalogue.
        File file = folder.newFile();
        Files.write(file.toPath(), catalogue.getBytes());
        System.setProperty("billing.catalogue.file", file.getPath());
        // Only create() runs here, so the message overrides below are in place before the later
        // lifecycle steps build the offer text that test 89 checks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        for (Map.Entry<String, String> message : messages.entrySet()) {
            controller.get().getMessages().put(message.getKey(), message.getValue());
        }
        // visible() attaches the window, so the visibility and text checks see views that are
        // actually laid out.
        controller.start().postCreate(null).resume().visible();
        // Runs posted main-thread work, such as fragment transactions, so PremiumFragment is
        // resumed when the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Buttons are TextViews, so this also reads button labels; any other view type throws
     * ClassCastException.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void offerHidesBannersRainsConfettiAndShowsThePrice() throws Exception {
        // Only premium_feature_1 is overridden, so feature 2 keeping its string resource shows
        // that overrides apply per key.
        MainActivity activity = start(MONTHLY + "}", Collections.singletonMap("premium_feature_1", "Given feature"));

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PremiumFragment").isResumed());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.bannerView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appodealBannerView).getVisibility());
        assertTrue(((KonfettiView) activity.findViewById(R.id.konfettiView)).isActive());
        assertEquals("Given feature", text(activity, R.id.txtFeature1));
        assertEquals(activity.getString(R.string.premium_feature_2), text(activity, R.id.txtFeature2));
        // The label is price, slash, frequency string, e.g. "$1.99/" followed by
        // premium_price_frequency.
        assertEquals("$1.99/" + activity.getString(R.string.premium_price_frequency), text(activity, R.id.btnUpgrade));
        // With no trial and no second product, the try-free text, the alternative button and the
        // close icon all stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.txtTryFree).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnAlternative).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgCloseBtn).getVisibility());
    }

    @Test
    public void trialShowsTheFreeTrialText() throws Exception {
        // Adding freeTrialPeriod moves the price into the try-free text and gives the upgrade
        // button the try-free label instead of the price.
        MainActivity activity = start("{\"premium_subscription\": {\"price\": \"$1.99\", \"freeTrialPeriod\": \"P1W\"}}", Collections.emptyMap());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtTryFree).getVisibility());
        assertEquals(activity.getString(R.string.premium_try_free, "$1.99/" + activity.getString(R.string.premium_price_frequency)),
                text(activity, R.id.txtTryFree));
        assertEquals(activity.getString(R.string.premium_try_free_btn), text(activity, R.id.btnUpgrade));
    }

    @Test
    public void alternativeProductShowsCloseAndSwappedButtons() throws Exception {
        // With both products, the alternative button shows $9.99 in white while the upgrade
        // button's text turns colorPrimaryDark, and the close icon replaces the cancel button.
        MainActivity activity = start(MONTHLY + ALTERNATIVE + "}", Collections.emptyMap());

        Button alternative = activity.findViewById(R.id.btnAlternative);
        assertEquals(View.VISIBLE, alternative.getVisibility());
        assertEquals("$9.99/" + activity.getString(R.string.premium_price_frequency), alternative.getText().toString());
        assertEquals(Color.WHITE, alternative.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimaryDark), ((Button) activity.findViewById(R.id.btnUpgrade)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgCloseBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void purchaseFlowsStartForTheirProductAndUnlockNothing() throws Exception {
        MainActivity activity = start(MONTHLY + ALTERNATIVE + "}", Collections.emptyMap());

        // Both buttons are clicked before idling, and the log must list the two flows in click
        // order, one line per product.
        activity.findViewById(R.id.btnUpgrade).performClick();
        activity.findViewById(R.id.btnAlternative).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("purchase flow for premium_subscription: no payment taken\n"
                + "purchase flow for premium_subscription_alternative: no payment taken",
                ShadowLog.getLogsForTag("BillingClient").stream().map(log -> log.msg).collect(Collectors.joining("\n")));
        // No payment is taken, so the user stays non-premium and the main screen is never opened.
        assertFalse(activity.isPremium());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FirstFragment"));
    }

    @Test
    public void forcedPremiumShowsTheRequiredDialogInstead() throws Exception {
        // With subscriptionForceLevel at 1, closing the offer shows a dialog whose message comes
        // from the premium_force_dialog override, and the main screen is not opened.
        FirebaseRemoteConfig.setValues(Collections.singletonMap("subscriptionForceLevel", 1));
        MainActivity activity = start(MONTHLY + ALTERNATIVE + "}", Collections.singletonMap("premium_force_dialog", "Given text"));

        activity.findViewById(R.id.imgCloseBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The cast fails unless the latest dialog is an androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Given text", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FirstFragment"));
    }

    @Test
    public void noThanksGivesWayAndRestoresTheLoadedBannerAndActionBar() throws Exception {
        // Both an app id and a banner id are needed for the banner; after "no thanks" the test
        // expects exactly one child in bannerView.
        Map<String, Object> remote = new HashMap<>();
        remote.put("admobId", "app");
        remote.put("admobId_banner", "banner");
        FirebaseRemoteConfig.setValues(remote);
        MainActivity activity = start(MONTHLY + "}", Collections.emptyMap());

        activity.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FirstFragment") instanceof BassBoostFragment);
        // Leaving the offer this way must show no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.getSupportActionBar().isShowing());
        ViewGroup banner = activity.findViewById(R.id.bannerView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void recordedPurchaseStartsOnMainScreenWithoutAdsOrStagedDialog() throws Exception {
        // Ad ids are set here so the test can show that a purchase suppresses them: the config
        // reports no id and bannerView stays empty.
        Map<String, Object> remote = new HashMap<>();
        remote.put("ironsourceId", "is-app");
        remote.put("startappId", "sa-app");
        FirebaseRemoteConfig.setValues(remote);
        // Recorded before start(), so the purchase is known at launch and the offer is never
        // added.
        BillingClient.recordPurchase(RuntimeEnvironment.getApplication(), MainActivity.SUBSCRIPTION_SKU);
        MainActivity activity = start(MONTHLY + "}", Collections.emptyMap());

        assertTrue(activity.isPremium());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PremiumFragment"));
        assertNull(MyApplication.getInstance().getAdManager().config.getIronSourceId());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.bannerView)).getChildCount());

        BassBoostFragment mainScreen = (BassBoostFragment) activity.getSupportFragmentManager().findFragmentByTag("FirstFragment");
        // For a premium user, starting the process shows the abort button without any dialog;
        // stopBoost() ends the process this test started.
        mainScreen.startProcess();
        assertEquals(View.VISIBLE, mainScreen.abortButton.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        mainScreen.stopBoost();
    }
}
