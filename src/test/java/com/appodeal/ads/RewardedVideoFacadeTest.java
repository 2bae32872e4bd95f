/*
 * Tests the rewarded-video facade against a WaterfallServer that serves one ad, "a1", from the
 * network named "stub". resetControllers runs before each test so controller state does not carry
 * over, and each await result is asserted so a condition that never holds fails the test.
 * loadAndShow is the shared path: initialize, wait for a loaded ad, show it, then wait until the
 * network reports it showing. Dismissing the latest dialog closes the shown ad, which tests use to
 * reach the close handling.
 */
package com.appodeal.ads;

import static com.appodeal.ads.WaterfallServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.ads.manager.RewardedVideoAd;
import app.ads.manager.RewardedVideoRequest;

import com.appodeal.ads.RewardedVideoFacade.RewardedVideoSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoFacadeTest {
    /**
     * Status "stub" selects the network looked up below; eCPM 1.5 and key "k" are what the later
     * responses compete against.
     */
    private static final String ONE_AD = "{\"ads\":[{\"id\":\"a1\",\"status\":\"stub\",\"ecpm\":1.5,\"keys\":[\"k\"]}]}";

    private WaterfallServer server;
    private Activity activity;
    /**
     * The same network the controller uses, so its showing state can be read directly.
     */
    private final AdNetwork<?> network = NetworkRegistry.Holder.getInstance().getNetwork("stub");

    @Before
    public void setUp() throws Exception {
        WaterfallServer.resetControllers();
        server = new WaterfallServer(ONE_AD);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void loadAndShow() throws Exception {
        RewardedVideoFacade.initRewardedVideo(activity, new RewardedVideoSettings());
        assertTrue(await(() -> !RewardedVideoFacade.rewardedVideoListener.getLoadedAds().isEmpty()));
        assertTrue(RewardedVideoFacade.showRewardedVideo(activity, null));
        assertTrue(await(network::isRewardedShowing));
    }

    @Test
    public void rewardedVideoLoadsShowsAndCloses() throws Exception {
        loadAndShow();
        // A second show while one is showing is refused.
        assertFalse(RewardedVideoFacade.showRewardedVideo(activity, null));
        // While the ad shows, the facade's placement is the one held by emptyCallbacks, and the
        // close resets it to null.
        assertSame(RewardedVideoFacade.getPlacement(), RewardedVideoFacade.emptyCallbacks.getPlacement());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(await(() -> !network.isRewardedShowing()));
        assertNull(RewardedVideoFacade.emptyCallbacks.getPlacement());
        assertNull(RewardedVideoFacade.getController().getShowingRequest());
        // The show started the next load, so the placement shows again.
        assertTrue(await(() -> RewardedVideoFacade.showRewardedVideo(activity, null)));
    }

    @Test
    public void responseWhileAnAdShowsGoesToTheNewestRequestAndItsKey() throws Exception {
        loadAndShow();
        AdTypeController<RewardedVideoAd, RewardedVideoRequest, RewardedVideoSettings> controller = RewardedVideoFacade.getController();
        // The show has already started a second request, which must have its own loaded ad before
        // responses are sent.
        assertTrue(await(() -> controller.getRequests().size() == 2 && !controller.getLastRequest().getLoadedAds().isEmpty()));
        RewardedVideoRequest showing = controller.getShowingRequest();
        RewardedVideoRequest newest = controller.getLastRequest();
        JSONObject a2 = new JSONObject("{\"id\":\"a2\",\"status\":\"stub\",\"ecpm\":2.0,\"keys\":[\"k\"]}");
        // The response names a1, the showing ad, yet lands on the newest request, not the showing
        // one; a2 takes key "k" because its eCPM 2.0 beats 1.5.
        assertTrue(controller.onNetworkResponse(network, a2, "a1", false));
        assertSame(a2, newest.getResponseJson());
        assertNull(showing.getResponseJson());
        assertTrue(await(() -> newest.getLoadedAds().size() == 2));
        assertEquals("a2", newest.getAdById("k").getId());
        // An equal eCPM does not take the key from the earlier ad.
        JSONObject a3 = new JSONObject("{\"id\":\"a3\",\"status\":\"stub\",\"ecpm\":2.0,\"keys\":[\"k\"]}");
        assertTrue(controller.onNetworkResponse(network, a3, "a1", false));
        assertTrue(await(() -> newest.getLoadedAds().size() == 3));
        assertEquals("a2", newest.getAdById("k").getId());
        // A response that names another ad is not kept, but the newest request is still dispatched.
        assertTrue(controller.onNetworkResponse(network, new JSONObject("{\"id\":\"a4\"}"), "zz", false));
        assertSame(a3, newest.getResponseJson());
    }

    @Test
    public void loneResponseLoadsOnlyWhileItsNetworkShows() throws Exception {
        RewardedVideoFacade.initRewardedVideo(activity, new RewardedVideoSettings());
        assertTrue(await(() -> !RewardedVideoFacade.rewardedVideoListener.getLoadedAds().isEmpty()));
        // Only one request exists here: a1 is loaded but nothing is showing.
        RewardedVideoRequest request = RewardedVideoFacade.getController().getCurrentRequest();
        JSONObject a2 = new JSONObject("{\"id\":\"a2\",\"status\":\"stub\"}");
        // The response is accepted and stored, but after idling only the one ad is loaded and no
        // load is running, since the network is not showing.
        assertTrue(RewardedVideoFacade.getController().onNetworkResponse(network, a2, "a1", false));
        assertSame(a2, request.getResponseJson());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, request.getLoadedAds().size());
        assertFalse(request.isLoadingInProgress());
    }

    @Test
    public void failedWaterfallReportsTheFailure() throws Exception {
        // A null body makes the waterfall fail; the request ends in error, may fetch again, and
        // has nothing to show.
        server.body = null;
        RewardedVideoFacade.initRewardedVideo(activity, new RewardedVideoSettings());
        RewardedVideoRequest request = RewardedVideoFacade.getController().getCurrentRequest();
        assertTrue(await(() -> !request.isLoadingInProgress()));
        assertTrue(request.isInErrorState());
        assertTrue(request.isFetchAllowed());
        assertTrue(RewardedVideoFacade.rewardedVideoListener.getLoadedAds().isEmpty());
        assertFalse(RewardedVideoFacade.showRewardedVideo(activity, null));
    }

    @Test
    public void appodealInitializeStartsVideoAndRewardedAndShowsRewarded() throws Exception {
        // 135 starts both video and rewarded loading; show with 128 must show rewarded only, so
        // the network reports rewarded and not video showing.
        Appodeal.initialize(activity, "key", 135, true);
        assertTrue(await(() -> RewardedVideoFacade.rewardedVideoListener != null
                && !RewardedVideoFacade.rewardedVideoListener.getLoadedAds().isEmpty()
                && VideoAds.callbacksInstance != null && !VideoAds.callbacksInstance.getLoadedAds().isEmpty()));
        assertTrue(Appodeal.show(activity, 128));
        assertTrue(await(network::isRewardedShowing));
        assertFalse(network.isVideoShowing());
        assertNotNull(RewardedVideoFacade.getController().getShowingRequest());
    }
}
