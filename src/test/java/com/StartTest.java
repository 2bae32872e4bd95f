/*
 * Launches MainActivity as a user start would and checks the main screen, with native graphics and
 * a fixed 360x640 dp xhdpi configuration so the drawn window has a fixed size. start() runs the
 * whole lifecycle with setup() and then advances the main looper by 500 ms of simulated time, so
 * work posted with a delay also runs. mainScreen() finds the BassBoostFragment under its
 * "FirstFragment" tag. Both helpers are static and package-visible for reuse. The second test
 * feeds a remote-config file through the remote.config.file property before launch.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.bassboost.BassBoostFragment;

import bass.ultra.booster.free.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import utils.DeviceUtils;

/** The README's start command: starts the app from its manifest and writes a screenshot of its window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        FirebaseRemoteConfig.setValues(null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Cleared so a test that sets no file does not read the one from the previous test.
        System.clearProperty("remote.config.file");
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor moves the fake clock forward and runs every task due within those 500 ms, not
        // only those ready now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /**
     * Returns null when no fragment carries the tag, and throws ClassCastException if another
     * fragment type does.
     */
    static BassBoostFragment mainScreen(MainActivity activity) {
        return (BassBoostFragment) activity.getSupportFragmentManager().findFragmentByTag("FirstFragment");
    }

    @Test
    public void opensMainScreenAndWritesScreenshot() throws IOException {
        MainActivity activity = start();

        // The application must hold the very activity that was launched, not a copy or an earlier
        // one.
        assertSame(activity, MyApplication.getInstance().getActivity());
        assertTrue(mainScreen(activity).isResumed());
        TextView deviceModel = activity.findViewById(R.id.txtDeviceModel);
        assertTrue(deviceModel.getText().toString().endsWith(DeviceUtils.getDeviceModel()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStart).getVisibility());

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at xhdpi one dp is two pixels, so a 360
        // dp wide window draws 720 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path comes from the screenshot system property, defaulting to target/start.png.
        File png = new File(System.getProperty("screenshot", "target/start.png"));
        // getAbsoluteFile() first, because a bare relative name such as "start.png" has no parent
        // and getParentFile() would return null.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect; compress returns false if
            // writing fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    @Test
    public void remoteConfigIsFetchedFirstAndMissingValuesTakeTheCodeDefaults() throws IOException {
        File config = folder.newFile("remote-config.json");
        // Only incEnabled is given, and the value 1 must read as true.
        Files.write(config.toPath(), "{\"incEnabled\": 1}".getBytes());
        // Set before start(), since the config is fetched at launch.
        System.setProperty("remote.config.file", config.getPath());

        BassBoostFragment mainScreen = mainScreen(start());

        assertTrue(mainScreen.incEnabled);
        // "forceCross" is not given: its default in the code is 1.
        assertTrue(mainScreen.forceCrossPromo);
    }
}
