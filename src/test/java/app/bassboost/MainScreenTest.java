/*
 * Drives the main boost screen from start to finish and through its side paths. These cover the
 * generate, volume error and staged dialogs, the running boost with its knob, wheel, equalizer and
 * bass boost effect, abort and rotation, the promo code line, and the last step, rating, promotion
 * and cancelled dialogs. Most tests set remote config values, start the activity, and then either
 * run a whole boost advanced with skipTo or call showProcessFinishedDialog or showLastStepDialog
 * to open a later dialog directly. The helpers read the knob's drawable resource, equalizer band
 * 0, localized strings and the data of the next started activity.
 */
package app.bassboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bass.ultra.booster.free.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.time.Duration;
import java.util.Date;
import java.util.Map;

import model.ProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import utils.AppUtils;
import utils.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppScreens {

    /**
     * One day in milliseconds, used to age the saved promo code.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private int knob() {
        ImageView knob = activity.findViewById(R.id.imgKnob);
        // Compares by the resource id the knob drawable was created from, so tests can match it
        // against R.drawable.knobN.
        return shadowOf(knob.getDrawable()).getCreatedFromResId();
    }

    private short band(BassBoostFragment bbf) {
        // Level of equalizer band 0 in millibels, between -1500 and 1500 under DeviceEqualizer.
        return bbf.equalizer.getBandLevel((short) 0);
    }

    private void rate(int stars) {
        // Stars map to radio children by index, so 5 stars checks child 4.
        RadioGroup group = dialog().findViewById(R.id.rgRatingStars);
        ((RadioButton) group.getChildAt(stars - 1)).setChecked(true);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    private String localized(String key, int count) {
        // Formats a string from the activity's localized JSON, with the count passed as text.
        return String.format(activity.getLocalizedStrings().optString(key), String.valueOf(count));
    }

    private String startedUri() {
        // Takes the next started activity off the queue; null means none was started since the
        // last call.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        return intent == null ? null : String.valueOf(intent.getData());
    }

    @Test
    public void boostRunsFromGenerateDialogToFinishScreen() {
        // A 100 ms maxFlowWaitMs keeps the boost's waits short.
        FirebaseRemoteConfig.setValues(Map.of("maxFlowWaitMs", 100));
        BassBoostFragment bbf = start(null);
        // A music volume of 1 makes confirming the generate dialog show the max-volume error
        // first, and confirming that moves on to the staged dialog.
        musicVolume(false);

        activity.findViewById(R.id.btnStart).performClick();
        idle();
        assertEquals(string(R.string.process_dialog_title_generate), title(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.error_max_volume), message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);

        Dialog staged = dialog();
        // The staged dialog first names the device model, then changes its message twice, and
        // closes once the player runs.
        assertEquals(string(R.string.process_dialog_text_1, DeviceUtils.getDeviceModel()), message(staged));
        waitFor(() -> message(staged).equals(string(R.string.process_dialog_text_2)));
        waitFor(() -> message(staged).equals(string(R.string.process_dialog_text_4_a)));
        waitFor(() -> !staged.isShowing() && bbf.player.isPlaying());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAbort).getVisibility());
        waitFor(() -> bbf.progress >= 3);
        // Early on, the band is already above the -1500 floor while the bass boost effect is still
        // off.
        short early = band(bbf);
        assertTrue(early > -1500);
        assertFalse(bbf.bassBoost.getEnabled());
        skipTo(bbf, 55);
        waitFor(() -> knob() == R.drawable.knob5);
        assertTrue(band(bbf) > early);
        assertTrue(bbf.bassBoost.getEnabled());
        // At step 55 the wheel has turned at least 55 * 13 / 10, which is 71 degrees in integer
        // arithmetic.
        assertTrue(activity.findViewById(R.id.imgWheel).getRotation() >= 55 * 13 / 10);

        skipTo(bbf, 89);
        // At step 89 the boost ends: the player stops, the band reaches the 1500 ceiling and the
        // last step dialog opens with a count of 1.
        waitFor(() -> dialog() != staged && dialog().isShowing() && !bbf.player.isPlaying());
        assertEquals(1500, band(bbf));
        assertEquals(string(R.string.process_laststep_dialog_title), title(dialog()));
        assertEquals(localized("process_laststep_dialog_text_interstitial", 1), message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals(localized("process_finished_dialog_text", 1), message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.rating_dialog), title(dialog()));
        // Five stars opens the store page for this package, and the finish screen follows.
        rate(5);

        assertEquals("market://details?id=" + activity.getPackageName(), startedUri());
        waitFor(() -> finishScreen() != null && finishScreen().isResumed());
    }

    @Test
    public void withCtLowerTheFirstStartShowsAnAdBeforeTheGenerateDialog() {
        // With ctLower and startappId set, the first tap shows a plain Dialog before the generate
        // dialog. After declining, a second tap opens the generate dialog directly.
        FirebaseRemoteConfig.setValues(Map.of("ctLower", 1, "startappId", "app"));
        start(null);
        activity.findViewById(R.id.btnStart).performClick();
        idle();
        Dialog ad = dialog();
        assertEquals(Dialog.class, ad.getClass());
        ad.dismiss();
        idle();
        assertEquals(string(R.string.process_dialog_title_generate), title(dialog()));
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);

        activity.findViewById(R.id.btnStart).performClick();
        idle();
        assertEquals(string(R.string.process_dialog_title_generate), title(dialog()));
    }

    @Test
    public void abortStopsTheBoostAndResetsTheScreen() {
        FirebaseRemoteConfig.setValues(Map.of("maxFlowWaitMs", 100));
        BassBoostFragment bbf = startPremiumBoost();
        assertTrue(bbf.player.isPlaying());
        skipTo(bbf, 60);
        waitFor(() -> bbf.bassBoost.getEnabled() && knob() == R.drawable.knob6);
        // Kept to show that abort does not lower the band again.
        short reached = band(bbf);

        activity.findViewById(R.id.btnAbort).performClick();
        // The looper is idled only after the process thread has ended, so any main-thread work it
        // left has run before the screen is checked.
        waitFor(() -> !bbf.processThread.isAlive());
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStart).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnAbort).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(R.drawable.knob0, knob());
        assertEquals(0f, activity.findViewById(R.id.imgWheel).getRotation(), 0f);
        assertFalse(bbf.bassBoost.getEnabled());
        assertFalse(bbf.player.isPlaying());
        assertTrue(band(bbf) >= reached);
        assertNull(finishScreen());
    }

    @Test
    public void rotatingDuringABoostStopsItAndReleasesThePlayer() {
        BassBoostFragment bbf = startPremiumBoost();
        // Captured first because recreate replaces the fragment. The old player must reach END,
        // the state MediaPlayer enters on release, and the old thread must stop.
        MediaPlayer player = bbf.player;
        Thread boost = bbf.processThread;
        activity.recreate();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        waitFor(() -> !boost.isAlive());
    }

    // A device whose bass boost effect cannot be created.
    @Implements(BassBoost.class)
    public static class NoBassBoost extends ShadowAudioEffect {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("no bass boost");
        }
    }

    @Test
    @Config(shadows = NoBassBoost.class)
    public void withoutBassBoostTheBoostStillRunsToTheFinishScreen() {
        FirebaseRemoteConfig.setValues(Map.of("maxFlowWaitMs", 100));
        // Without the effect, the player still runs and the boost still ends on the finish screen.
        BassBoostFragment bbf = startPremiumBoost();
        assertTrue(bbf.player.isPlaying());
        skipTo(bbf, 89);
        waitFor(() -> finishScreen() != null && finishScreen().isResumed() && !bbf.player.isPlaying());
    }

    @Test
    public void storedPromoCodeIsValidAfterOneDayElsePending() {
        // Saved two days ago, the code reads valid; saved half a day ago, under one day, it reads
        // pending. In both cases the main screen stays.
        AppUtils.saveProfile(context, new ProfileData(0, 0, "BASS1", new Date(System.currentTimeMillis() - 2 * DAY), null));
        start(null);
        TextView line = activity.findViewById(R.id.txtPromoCode);
        assertEquals("Promo code: BASS1 (valid)", line.getText().toString());
        assertNull(finishScreen());

        AppUtils.saveProfile(context, new ProfileData(0, 0, "BASS1", new Date(System.currentTimeMillis() - DAY / 2), null));
        // start builds a new activity, so the second profile is read afresh.
        start(null);
        assertEquals("Promo code: BASS1 (pending)", ((TextView) activity.findViewById(R.id.txtPromoCode)).getText().toString());
    }

    @Test
    public void aProfileWithACountOpensTheFinishScreenAtStart() {
        // This profile opens the finish screen at start, and with no promo code the promo line is
        // gone.
        AppUtils.saveProfile(context, new ProfileData(2, 100, null, null, null));
        start(null);
        waitFor(() -> finishScreen() != null && finishScreen().isResumed());
        assertEquals(View.GONE, activity.findViewById(R.id.txtPromoCode).getVisibility());
    }
    @Test
    public void aLowRatingEndsWithThanksAndTheDialogIsNotOfferedAgain() {
        BassBoostFragment bbf = start(null);
        // Opens the finished dialog directly, and confirming it leads to rating. Three stars
        // thanks the user without opening the store, and afterwards rating is no longer offered.
        bbf.showProcessFinishedDialog();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        rate(3);
        assertEquals(string(R.string.rating_dialog_rated_text), message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertNotNull(finishScreen());
        assertNull(startedUri());

        bbf.showProcessFinishedDialog();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertNotEquals(string(R.string.rating_dialog), title(dialog()));
    }

    @Test
    public void notNowLeavesTheRatingForNextTime() {
        BassBoostFragment bbf = start(null);
        bbf.showProcessFinishedDialog();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Not now also goes to the finish screen, but keeps rating for the next finished dialog.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(finishScreen());
        bbf.showProcessFinishedDialog();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.rating_dialog), title(dialog()));
    }

    @Test
    public void aForcedRatingStartsAtFiveStarsWithoutNotNow() {
        // forceRT preselects five stars, hides the negative button and makes the dialog not
        // cancelable.
        FirebaseRemoteConfig.setValues(Map.of("forceRT", 1));
        start(null).showProcessFinishedDialog();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        RadioGroup group = dialog().findViewById(R.id.rgRatingStars);
        assertTrue(((RadioButton) group.getChildAt(4)).isChecked());
        assertEquals(View.GONE, ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog()).isCancelable());
    }

    @Test
    public void theNormalizedPromoKeyIsCopiedBeforeTheStoreOpens() {
        // The key is trimmed and upper-cased, so " bass50 " is copied as BASS50. With promoEnabled
        // set, a 4-star rating shows the keyword text and a copy-and-continue button.
        FirebaseRemoteConfig.setValues(Map.of("promoEnabled", 1, "promoKey", " bass50 "));
        start(null).showProcessFinishedDialog();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        rate(4);
        assertEquals(activity.getLocalizedStrings().optString("rating_dialog_promo_text_keyword"), message(dialog()));
        assertEquals(string(R.string.copy_continue_button), ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // That button copies the key, shows a toast, opens the store and goes on to the finish
        // screen.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("BASS50", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.saved_clipboard_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=" + activity.getPackageName(), startedUri());
        assertNotNull(finishScreen());
    }

    @Test
    public void crossPromotionOpensTheStoreUntilThePackageIsInstalled() {
        FirebaseRemoteConfig.setValues(Map.of("crossPromotion", "com.other.app", "incEnabled", 1));
        BassBoostFragment bbf = start(null);
        // While com.other.app is not installed, confirming opens its store page, and 1.5 s later
        // the same dialog is still up. Once the package is installed, confirming starts nothing
        // and moves on to the finished dialog.
        bbf.showLastStepDialog(false);
        idle();
        assertEquals(string(R.string.process_laststep_dialog_text_crosspromo), message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.other.app", startedUri());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(string(R.string.process_laststep_dialog_text_crosspromo), message(dialog()));

        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(activity.getPackageManager()).installPackage(other);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(startedUri());
        assertEquals(string(R.string.process_finished_dialog_title), title(dialog()));
    }

    @Test
    public void crossPromotionWithoutIncentiveAsksForAnAd() {
        // Without incEnabled, the last step asks for a rewarded ad instead, and confirming goes to
        // the finished dialog.
        FirebaseRemoteConfig.setValues(Map.of("crossPromotion", "com.other.app"));
        start(null).showLastStepDialog(false);
        idle();
        assertEquals(string(R.string.process_laststep_dialog_text_rewarded), message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.process_finished_dialog_title), title(dialog()));
    }

    @Test
    public void theLastStepShowsAnAdBeforeTheFinishedDialog() {
        // With startappId set, confirming the last step shows a plain Dialog first, and dismissing
        // it leads to the finished dialog.
        FirebaseRemoteConfig.setValues(Map.of("startappId", "app"));
        start(null).showLastStepDialog(false);
        idle();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        Dialog ad = dialog();
        assertEquals(Dialog.class, ad.getClass());
        ad.dismiss();
        idle();
        assertEquals(string(R.string.process_finished_dialog_title), title(dialog()));
    }

    @Test
    public void cancellingTheLastStepShowsTheCancelledDialog() {
        // Called with true, declining leads to the cancelled dialog, whose localized text gets a
        // count of 0.
        start(null).showLastStepDialog(true);
        idle();
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(string(R.string.process_finished_cancelled_dialog_title), title(dialog()));
        assertEquals(localized("process_finished_cancelled_dialog_text", 0), message(dialog()));
    }
}
