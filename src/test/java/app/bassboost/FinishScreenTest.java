/*
 * Exercises the finish screen that ends a boost. Tests reach it either by running a premium boost
 * to its last step or by saving a profile that makes the app open there. They then check its
 * texts, the retry button, the music player card and the update dialog started by the
 * NOTIFICATION_UPDATE extra, also across a recreate. Remote config and the profile are set before
 * start, so they are in place when the screen opens.
 */
package app.bassboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bass.ultra.booster.free.R;

import com.MainActivity;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import model.ProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import utils.AppUtils;
import utils.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class FinishScreenTest extends AppScreens {

    private String text(int id) {
        // The view is looked up on each call, because finishScreen returns whichever
        // FinishFragment is attached at the time.
        return ((TextView) finishScreen().getView().findViewById(id)).getText().toString();
    }

    private FinishFragment startOnFinishScreen(Intent intent) {
        // This saved profile sends the app straight to the finish screen.
        AppUtils.saveProfile(context, new ProfileData(3, 100, null, null, null));
        start(intent);
        waitFor(() -> finishScreen() != null && finishScreen().isResumed());
        return finishScreen();
    }

    @Test
    public void aBoostEndsOnTheFinishScreenWithItsResult() {
        FirebaseRemoteConfig.setValues(Map.of("maxFlowWaitMs", 100));
        // After the boost, the saved profile's count is 1 and the subscription is recorded.
        AppUtils.saveProfile(context, new ProfileData(0, 0, "BASS1", new Date(0), null));
        BassBoostFragment bbf = startPremiumBoost();
        skipTo(bbf, 89);
        waitFor(() -> finishScreen() != null && finishScreen().isResumed());

        assertEquals("", ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        assertEquals("100%", text(R.id.txtPercent));
        assertEquals(string(R.string.finish_lbl_promo_code, "BASS1"), text(R.id.txtPromoCode));
        assertEquals(View.GONE, finishScreen().getView().findViewById(R.id.btnEqualizer).getVisibility());
        assertEquals(View.GONE, finishScreen().getView().findViewById(R.id.cvMediaPlayer).getVisibility());
        assertEquals(string(R.string.planned_update_title), title(dialog()));
        // Tomorrow in the yyyy-MM-dd z pattern is computed here, so the expected text holds on any
        // day.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd z").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000));
        assertEquals(string(R.string.planned_update_text, AppUtils.getPlannedDate(), tomorrow), message(dialog()));
        assertEquals(1, DeviceUtils.loadProfile(context).getCount());
        assertTrue(AppUtils.isSubscribed(context));
    }

    @Test
    public void retryGoesBackToTheMainScreen() {
        startOnFinishScreen(null);
        // Arriving through a saved profile shows no dialog, unlike arriving at the end of a boost.
        assertNull(dialog());
        finishScreen().getView().findViewById(R.id.btnRetry).performClick();
        idle();
        assertNull(finishScreen());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FirstFragment").isResumed());
    }

    @Test
    public void theMusicPlayerCardOpensThePlayer() {
        ComponentName player = new ComponentName("com.music.player", "com.music.player.Main");
        // A launcher activity is registered for the package named by pkgMusicPlayer. This makes
        // the card visible and gives its button something to start.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(player, launcher);
        FirebaseRemoteConfig.setValues(Map.of("pkgMusicPlayer", "com.music.player"));
        FinishFragment ff = startOnFinishScreen(null);

        assertEquals(View.VISIBLE, ff.getView().findViewById(R.id.cvMediaPlayer).getVisibility());
        ff.getView().findViewById(R.id.btnMediaPlayer).performClick();
        assertEquals("com.music.player", shadowOf(activity.getApplication()).getNextStartedActivity().getPackage());
    }

    @Test
    public void theNotificationUpdateRunsToTheEnd() {
        startOnFinishScreen(new Intent(context, MainActivity.class).putExtra("NOTIFICATION_UPDATE", true));
        MaterialDialog update = (MaterialDialog) dialog();
        assertEquals(string(R.string.update_progress_text_1), message(update));
        // The extra is consumed once the update starts.
        assertFalse(activity.getIntent().hasExtra("NOTIFICATION_UPDATE"));

        // The worker raises the progress itself. The test waits for it to begin, then jumps it to
        // 70 to reach the second text and to 99 to reach the end, where the progress dialog closes
        // and a finished dialog follows.
        waitFor(() -> update.getCurrentProgress() > 0);
        update.incrementProgress(70 - update.getCurrentProgress());
        waitFor(() -> update.getCurrentProgress() > 70);
        assertEquals(string(R.string.update_progress_text_2), message(update));
        update.incrementProgress(99 - update.getCurrentProgress());
        waitFor(() -> !update.isShowing() && dialog() != update);

        Dialog finished = dialog();
        assertEquals(string(R.string.update_progress_finish_title), title(finished));
        assertEquals(100, update.getMaxProgress());
    }

    @Test
    public void theUpdateStillEndsWhenTheScreenIsRotatedAway() {
        startOnFinishScreen(new Intent(context, MainActivity.class).putExtra("NOTIFICATION_UPDATE", true));
        MaterialDialog update = (MaterialDialog) dialog();
        // After the recreate, the old dialog is pushed to the end. The test then waits until the
        // saved profile's updated field turns true, so the update completes even though its screen
        // was rebuilt.
        activity.recreate();
        idle();
        update.incrementProgress(99 - update.getCurrentProgress());
        waitFor(() -> Boolean.TRUE.equals(ReflectionHelpers.getField(DeviceUtils.loadProfile(context), "updated")));
    }
}
