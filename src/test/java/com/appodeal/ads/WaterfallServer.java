/*
 * Tests find the server through the system property appodeal.waterfall.host, which
 * AdTypeController.startRequest reads on each fetch, keeping only the path of its own URL. The
 * constructor sets the property and close clears it, so the server belongs in try-with-resources
 * around everything that loads.
 */
package com.appodeal.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Serves one waterfall body on 127.0.0.1 and points the controllers at it; a null body answers 404.
 */
public class WaterfallServer implements AutoCloseable {
    /**
     * Read and changed from both the handler thread and the test thread; a new body applies from
     * the next request.
     */
    public volatile String body;
    public volatile int hits;
    private final HttpServer server;

    public WaterfallServer(String body) throws IOException {
        this.body = body;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits++;
            String text = this.body;
            byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, so a null body gives an empty 404, which
            // AdTypeController reports as a ConnectionError.
            exchange.sendResponseHeaders(text == null ? 404 : 200, text == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("appodeal.waterfall.host", "127.0.0.1:" + server.getAddress().getPort());
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 10 ms give the 5 s bound; false means the time ran out.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Forgets the controllers' singletons so each test starts from none. */
    public static void resetControllers() {
        VideoAds.videoController = null;
        VideoAds.callbacksInstance = null;
        VideoAds.debugPlacement = null;
        RewardedVideoFacade.rewardedVideoController = null;
        RewardedVideoFacade.rewardedVideoListener = null;
        RewardedVideoFacade.debugPlacement = null;
        standin.PlaceholderAd.failLoads = false;
        // This network is shared through NetworkRegistry, so its showing flags would otherwise
        // carry over between tests.
        AdNetwork<?> network = NetworkRegistry.Holder.getInstance().getNetwork("stub");
        network.setVideoShowing(false);
        network.setRewardedShowing(false);
        Appodeal.nonSkippableVideoCallbacks = null;
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("appodeal.waterfall.host");
    }
}
