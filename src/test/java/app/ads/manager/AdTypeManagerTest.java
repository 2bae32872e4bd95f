/*
 * Runs RewardedVideoRequest against a local WaterfallServer serving two waterfall entries, a1 with
 * an ecpm and b1 without. load() starts a rewarded video through RewardedVideoFacade, takes the
 * controller's current request and waits until it stops loading. The tests check what a finished
 * load leaves behind: which entries stay queued, which ads and request records exist, and what the
 * stats JSON lists. They also cover how stopping and restarting through updateRequest change the
 * records.
 */
package app.ads.manager;

import static com.appodeal.ads.WaterfallServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appodeal.ads.RequestResult;
import com.appodeal.ads.RewardedVideoFacade;
import com.appodeal.ads.RewardedVideoFacade.RewardedVideoSettings;
import com.appodeal.ads.WaterfallServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTypeManagerTest {
    private WaterfallServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Controllers are shared statics; resetting them makes getCurrentRequest return this
        // test's request.
        WaterfallServer.resetControllers();
        server = new WaterfallServer("{\"ads\":[{\"id\":\"a1\",\"status\":\"stub\",\"ecpm\":1.5},{\"id\":\"b1\",\"status\":\"stub\"}]}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test gets its own server, and closing it here keeps one from outliving its test.
        server.close();
    }

    private RewardedVideoRequest load(RewardedVideoSettings settings) throws Exception {
        RewardedVideoFacade.initRewardedVideo(activity, settings);
        RewardedVideoRequest request = RewardedVideoFacade.getController().getCurrentRequest();
        // await's result is asserted, so a load that never settles fails the test instead of
        // leaving half-loaded state.
        assertTrue(await(() -> !request.isLoadingInProgress()));
        return request;
    }

    @Test
    public void loadTakesTheFirstEntryIndexesItAndRecordsTheRequest() throws Exception {
        RewardedVideoRequest request = load(new RewardedVideoSettings());
        // a1 was taken and loaded, and only b1 remains queued.
        assertEquals(1, request.getPendingJsonCount());
        assertEquals("b1", request.peekJsonAd(false).optString("id"));
        RewardedVideoAd ad = request.getLoadedAds().get(0);
        // The loaded ad is also indexed by its entry id, and its request record ended Successful.
        assertEquals(ad, request.getAdById("a1"));
        assertEquals(RequestResult.Successful, ad.getNetworkRequest().getRequestResult());
        assertTrue(request.isFetchAllowed());
        JSONObject stats = request.buildStats().build();
        assertFalse(stats.getBoolean("loading"));
        assertEquals("a1", stats.getJSONArray("requests").getJSONObject(0).getString("id"));
    }

    @Test
    public void keptCachedDataStaysQueuedWhileTheWaterfallFails() throws Exception {
        standin.PlaceholderAd.failLoads = true;
        // keepCachedData is set through a cast to AdSettings.
        RewardedVideoSettings settings = new RewardedVideoSettings();
        ((AdSettings<?>) settings).keepCachedData = true;
        RewardedVideoRequest request = load(settings);
        // With every load failing, both entries stay queued and the second record ends NoFill.
        assertEquals(2, request.getPendingJsonCount());
        assertEquals(2, request.pendingRequests.size());
        assertEquals(RequestResult.NoFill, request.pendingRequests.get(1).getRequestResult());
        assertTrue(request.getLoadedAds().isEmpty());
    }

    @Test
    public void stoppingARequestCancelsRecordsWithoutAResult() throws Exception {
        RewardedVideoRequest request = new RewardedVideoRequest(new RewardedVideoSettings());
        NetworkRequest running = new NetworkRequest("r1", "stub");
        NetworkRequest done = new NetworkRequest("r2", "stub");
        done.setRequestResult(RequestResult.Successful);
        request.addRequest(running);
        request.addRequest(done);
        // Stopping blocks fetching, and while stopped the stats list only the finished record.
        request.updateRequest(RewardedVideoFacade.getController(), true);
        assertFalse(request.isFetchAllowed());
        assertEquals(1, request.buildStats().build().getJSONArray("requests").length());
        // Restarting cancels the record that had no result and keeps the finished one's result;
        // fetching is allowed again and both records appear in the stats.
        request.updateRequest(RewardedVideoFacade.getController(), false);
        assertEquals(RequestResult.Canceled, running.getRequestResult());
        assertEquals(RequestResult.Successful, done.getRequestResult());
        assertTrue(request.isFetchAllowed());
        assertEquals(2, request.buildStats().build().getJSONArray("requests").length());
    }
}
