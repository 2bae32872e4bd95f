/*
 * Runs initialize and waits until both the rewarded and the video listener hold a loaded ad. It
 * then shows rewarded, closes it, and shows and closes the debug video, printing state at each
 * step. Every wait goes through await, which idles the main looper, and closing is done by
 * dismissing the latest dialog Robolectric recorded. Nothing is asserted and await's result is
 * ignored, so a step that never happens shows only in the output.
 */
package examples;

import static com.appodeal.ads.WaterfallServer.await;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoFacade;
import com.appodeal.ads.VideoAds;
import com.appodeal.ads.WaterfallServer;
import com.appodeal.ads.NetworkRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Appodeal's video and rewarded video: load from a local waterfall, show, close. */
@RunWith(RobolectricTestRunner.class)
public class AppodealExample {
    @Test
    public void loadShowClose() throws Exception {
        // The entry's status selects its network through NetworkRegistry.getNetwork, the same
        // network that network() returns.
        try (WaterfallServer server = new WaterfallServer("{\"ads\":[{\"id\":\"a1\",\"status\":\"stub\",\"ecpm\":1.5}]}")) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Appodeal.initialize(activity, "key", 135, true);
            await(() -> !RewardedVideoFacade.rewardedVideoListener.getLoadedAds().isEmpty()
                    && !VideoAds.callbacksInstance.getLoadedAds().isEmpty());
            System.out.println("loaded: rewarded " + RewardedVideoFacade.rewardedVideoListener.getLoadedAds().size()
                    + ", video " + VideoAds.callbacksInstance.getLoadedAds().size() + " (waterfall fetched " + server.hits + " times)");
            System.out.println("Appodeal.show(activity, 128) -> " + Appodeal.show(activity, 128));
            await(() -> network().isRewardedShowing());
            System.out.println("rewarded showing: " + network().isRewardedShowing()
                    + ", placement set: " + (RewardedVideoFacade.emptyCallbacks.getPlacement() != null));
            // Dismissing the dialog closes the ad; await then waits for the network to clear its
            // showing flag.
            ShadowDialog.getLatestDialog().dismiss();
            await(() -> !network().isRewardedShowing());
            System.out.println("closed: rewarded showing " + network().isRewardedShowing()
                    + ", placement set: " + (RewardedVideoFacade.emptyCallbacks.getPlacement() != null));
            System.out.println("VideoAds.showDebugVideo -> " + VideoAds.showDebugVideo(activity, null));
            await(() -> network().isVideoShowing());
            ShadowDialog.getLatestDialog().dismiss();
            await(() -> !network().isVideoShowing());
            System.out.println("video shown and closed; showing now: " + network().isVideoShowing());
        }
    }

    private static com.appodeal.ads.AdNetwork<?> network() {
        return NetworkRegistry.Holder.getInstance().getNetwork("stub");
    }
}
