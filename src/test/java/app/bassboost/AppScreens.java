/*
 * Base for the screen tests. start launches MainActivity and polls for the fragment tagged
 * FirstFragment, and the dialog helpers read and click both MaterialDialog and AppCompat
 * AlertDialog instances. Because the app works on real background threads, waitFor alternates
 * idling the main looper with short real sleeps, and skipTo uses it to push a running boost
 * forward. Each test gets DeviceEqualizer, a playable media source and remote config values set to
 * null.
 */
package app.bassboost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bass.ultra.booster.free.R;

import com.MainActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;

// Starts the app as a user does and drives its dialogs.
@Config(shadows = AppScreens.DeviceEqualizer.class)
abstract class AppScreens {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start, so helpers that read it need start to have run first.
     */
    MainActivity activity;

    // An equalizer whose bands range from -15 dB to +15 dB, as on a device.
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Matches the level-range query by its serialized parameter id and answers -1500 then
            // 1500 as two concatenated shorts, the millibel limits that Equalizer reports. Every
            // other query keeps the shadow's default.
            if (param.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE)))) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                        AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
            }
            return super.getDefaultParameter(param);
        }
    }

    @Before
    public void playableSound() {
        // Every data source reports a 500 ms sound with no preparation delay, so the player can
        // prepare whatever the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        FirebaseRemoteConfig.setValues(null);
    }

    BassBoostFragment start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The fragment may be attached after setup returns, so its tag is polled rather than read
        // once.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FirstFragment") != null);
        return (BassBoostFragment) activity.getSupportFragmentManager().findFragmentByTag("FirstFragment");
    }

    // Premium skips the staged dialog, so the boost runs as soon as the generate dialog is confirmed.
    BassBoostFragment startPremiumBoost() {
        // Recorded before the activity is built, so the purchase is already there on the first
        // launch.
        BillingClient.recordPurchase(context, MainActivity.SUBSCRIPTION_SKU);
        BassBoostFragment bbf = start(null);
        // Maximum volume avoids the max-volume error dialog that confirming the generate dialog
        // otherwise leads to.
        musicVolume(true);
        activity.findViewById(R.id.btnStart).performClick();
        idle();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        return bbf;
    }

    FinishFragment finishScreen() {
        return (FinishFragment) activity.getSupportFragmentManager().findFragmentByTag("FinishFragment");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until the condition holds; the app's worker threads sleep in real time.
    static void waitFor(BooleanSupplier condition) {
        // Waits up to 15 s of real time. Each round idles first so work posted by worker threads
        // runs before the check, then sleeps 20 ms to let those threads move on.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait quietly.
                throw new AssertionError(e);
            }
        }
    }

    // Moves a running boost on to the given step, band level included; the loop thread may
    // overwrite a write, so it is repeated until the step has passed.
    static void skipTo(BassBoostFragment bbf, int step) {
        // Progress and band level are written together so they match, as minBandLevel + step *
        // levelStep. The wait ends only once progress exceeds step, which shows the boost carried
        // on from there.
        waitFor(() -> {
            if (bbf.progress < step) {
                bbf.progress = step;
                bbf.currentBandLevel = (short) (bbf.minBandLevel + step * bbf.levelStep);
            }
            return bbf.progress > step;
        });
    }

    void musicVolume(boolean max) {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Level 1 is a low nonzero volume, and flags 0 shows no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max ? audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 1, 0);
    }

    static Dialog dialog() {
        // Returns null when no dialog has been shown in the test; otherwise it returns the newest
        // one, so callers check isShowing where that matters.
        return ShadowDialog.getLatestDialog();
    }

    static String title(Dialog dialog) {
        // MaterialDialog has its own title view, while an AppCompat AlertDialog keeps its title
        // under the alertTitle id.
        if (dialog instanceof MaterialDialog) {
            return ((MaterialDialog) dialog).getTitleView().getText().toString();
        }
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String message(Dialog dialog) {
        if (dialog instanceof MaterialDialog) {
            return ((MaterialDialog) dialog).getContentView().getText().toString();
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(Dialog dialog, int which) {
        // Any value other than BUTTON_POSITIVE maps to NEGATIVE on a MaterialDialog. Idling
        // afterwards lets the next dialog show before callers read dialog().
        if (dialog instanceof MaterialDialog) {
            ((MaterialDialog) dialog).getActionButton(which == AlertDialog.BUTTON_POSITIVE
                    ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    String string(int id, Object... args) {
        return activity.getString(id, args);
    }
}
