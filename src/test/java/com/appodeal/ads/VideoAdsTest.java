/*
 * Tests non-skippable video loading through VideoAds against a WaterfallServer serving one ad,
 * "v1", from the network named "stub". The callbacks record "loaded", "failed" and "closed" in
 * events in call order, and ignore every other callback. Tests drive the controller directly with
 * initialize(), show through showDebugVideo and close by dismissing the latest dialog. The failure
 * test nulls the server body before loading.
 */
package com.appodeal.ads;

import static com.appodeal.ads.WaterfallServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import manager.AdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {
    private WaterfallServer server;
    private Activity activity;
    /**
     * Kept in call order, so positions of "loaded" and "closed" can be compared.
     */
    private final List<String> events = new ArrayList<>();
    private final AdNetwork<?> network = NetworkRegistry.Holder.getInstance().getNetwork("stub");

    @Before
    public void setUp() throws Exception {
        WaterfallServer.resetControllers();
        server = new WaterfallServer("{\"ads\":[{\"id\":\"v1\",\"status\":\"stub\",\"ecpm\":1.0}]}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Appodeal.setNonSkippableVideoCallbacks(new NonSkippableVideoCallbacks() {
            public void onNonSkippableVideoLoaded(boolean isPrecache) {
                events.add("loaded");
            }

            public void onNonSkippableVideoFailedToLoad() {
                events.add("failed");
            }

            public void onNonSkippableVideoShown() {
            }

            public void onNonSkippableVideoShowFailed() {
            }

            public void onNonSkippableVideoFinished() {
            }

            public void onNonSkippableVideoClosed(boolean finished) {
                events.add("closed");
            }

            public void onNonSkippableVideoExpired() {
            }
        });
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void videoLoadsShowsClosesAndLoadsAgain() throws Exception {
        VideoAds.getController().initialize(activity);
        assertTrue(await(() -> events.contains("loaded")));
        assertTrue(VideoAds.showDebugVideo(activity, null));
        assertTrue(await(network::isVideoShowing));
        // Refused while the first video is still showing.
        assertFalse(VideoAds.showDebugVideo(activity, null));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(await(() -> !network.isVideoShowing()));
        assertTrue(events.contains("closed"));
        // Nothing was left loaded, so the close started the next load.
        assertTrue(await(() -> events.lastIndexOf("loaded") > events.indexOf("closed")));
        // Two waterfall requests: the first load and the one started by the close.
        assertEquals(2, server.hits);
        assertTrue(VideoAds.showDebugVideo(activity, null));
    }

    @Test
    public void failedWaterfallTellsTheVideoCallbacks() throws Exception {
        // A null body makes the waterfall fail: the failed callback runs, the request is in error
        // and nothing can be shown.
        server.body = null;
        VideoAds.getController().initialize(activity);
        assertTrue(await(() -> events.contains("failed")));
        AdRequest request = VideoAds.getController().getCurrentRequest();
        assertTrue(request.isInErrorState());
        assertFalse(VideoAds.showDebugVideo(activity, null));
    }
}
