/*
 * Tests the static helpers of AppodealUtils against a local HTTP server on a free loopback port.
 * The server records every requested path in hits and answers from a redirect table. It sends 302
 * with an absolute, relative or missing Location, 500 for /fail, and 200 with no body otherwise.
 * startServer swaps AppExecutors.networkExecutor for a direct executor, so network work runs on
 * the test thread and hits is complete when the next line asserts. stopServer restores that
 * executor and turns SdkState.followRedirects back off, so later tests see the defaults.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import app.ads.manager.SdkState;

import com.appodeal.ads.utils.AppExecutors;
import com.appodeal.ads.utils.DexUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppodealUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Runs each task immediately on the calling thread.
     */
    private final Executor direct = Runnable::run;
    /**
     * Synchronized because the server's handler threads add to the list while the test thread
     * reads it.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Read when the test object is built, before startServer replaces it, so stopServer can put it
     * back.
     */
    private final Executor network = AppExecutors.networkExecutor;
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for a free port; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            // r0 goes to an absolute r1, r1 to the relative "r2", and r2 to a market URL; /bare
            // answers 302 with no Location; l0 and l1 point at each other and form a loop. The
            // table is built per request because base is only known after the server starts.
            String[][] redirects = {{"/r0", base + "/r1"}, {"/r1", "r2"}, {"/r2", "market://details?id=x"}, {"/bare", null}, {"/l0", base + "/l1"}, {"/l1", "l0"}};
            int code = path.equals("/fail") ? 500 : 200;
            for (String[] redirect : redirects) {
                if (redirect[0].equals(path)) {
                    code = 302;
                    if (redirect[1] != null) {
                        exchange.getResponseHeaders().add("Location", redirect[1]);
                    }
                }
            }
            // -1 means no response body is sent.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        // Taken after start(), from the port actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppExecutors.networkExecutor = direct;
    }

    @After
    public void stopServer() {
        server.stop(0);
        SdkState.followRedirects = false;
        AppExecutors.networkExecutor = network;
    }

    @Test
    public void openUrlLaunchesTheResolvedRedirect() {
        // Redirects are resolved only with this flag on; test 403 shows that with it off the
        // server is never contacted.
        SdkState.followRedirects = true;
        AtomicInteger calls = new AtomicInteger();
        assertTrue(AppodealUtils.openUrl(app, base + "/r0", calls::incrementAndGet));
        shadowOf(Looper.getMainLooper()).idle();
        // The callback runs once, after the main looper is idled.
        assertEquals(1, calls.get());
        Intent launched = shadowOf(app).getNextStartedActivity();
        // The market URL is launched as the intent data but never fetched, so hits stops at /r2.
        assertEquals("market://details?id=x", launched.getDataString());
        assertEquals(Arrays.asList("/r0", "/r1", "/r2"), hits);
    }

    @Test
    public void redirectWalkStopsAtTheRightUrl() {
        // Following the loop makes 21 requests, the last to /l0, and its Location, base + "/l1",
        // is returned without being fetched.
        assertEquals(base + "/l1", AppodealUtils.resolveRedirects(base + "/l0"));
        assertEquals(21, hits.size());
        // A 200 answer, a 302 with no Location and a string that is not a URL each come back
        // unchanged.
        assertEquals(base + "/ok", AppodealUtils.resolveRedirects(base + "/ok"));
        assertEquals(base + "/bare", AppodealUtils.resolveRedirects(base + "/bare"));
        assertEquals("not a url", AppodealUtils.resolveRedirects("not a url"));
    }

    @Test
    public void openUrlWithoutRedirectsOrUrl() {
        AtomicInteger calls = new AtomicInteger();
        // An empty URL returns false but still runs the callback, which is why calls reaches 2
        // after both opens.
        assertFalse(AppodealUtils.openUrl(app, "", calls::incrementAndGet));
        assertTrue(AppodealUtils.openUrl(app, base + "/r0", calls::incrementAndGet));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.get());
        // With followRedirects off, nothing reaches the server and the intent carries the original
        // URL.
        assertTrue(hits.isEmpty());
        assertEquals(base + "/r0", shadowOf(app).getNextStartedActivity().getDataString());
        // A null list gives an empty string.
        assertEquals("", AppodealUtils.tryOpenUrls(app, null, calls::incrementAndGet));
    }

    @Test
    public void pingsAndFailureCallbacks() throws Exception {
        AtomicInteger failures = new AtomicInteger();
        // The direct executor means the ping has reached the server by the next line.
        AppodealUtils.pingUrl(base + "/ping");
        assertEquals(Arrays.asList("/ping"), hits);
        // The callback counts failures only: /ok adds nothing, the 500 adds one, and the refused
        // connection after stopping the server adds the second.
        AppodealUtils.pingUrlWithCallback(base + "/ok", direct, failures::incrementAndGet);
        assertEquals(0, failures.get());
        AppodealUtils.pingUrlWithCallback(base + "/fail", direct, failures::incrementAndGet);
        server.stop(0);
        AppodealUtils.pingUrlWithCallback(base + "/ok", direct, failures::incrementAndGet);
        assertEquals(2, failures.get());
    }

    @Test
    public void waterfallDump() throws Exception {
        ShadowLog.clear();
        List<JSONObject> ads = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ads.add(new JSONObject("{\"name\":\"my_network\",\"status\":\"no_fill\",\"ecpm\":1.5}"));
        }
        ads.add(new JSONObject("{\"status\":\"timeout\"}"));
        // Precache gets the one timeout entry and Ads all five. Names are camel-cased
        // ("my_network" to "MyNetwork") with the status in parentheses, and an entry with no name
        // shows only its status. eCPM has two decimals, 0.00 when missing, and four entries fill a
        // line before the fifth wraps.
        AppodealUtils.logWaterfall(AdType.Rewarded, new Waterfall.Result(ads.subList(4, 5), ads));
        // With null lists the precache section is left out and Ads reads "Empty".
        AppodealUtils.logWaterfall(AdType.Video, new Waterfall.Result(null, null));
        String ad = "MyNetwork (NoFill), eCPM: 1.50; ";
        assertEquals("SDK [Dump]: Rewarded video waterfall:\n  Precache:\n    Timeout, eCPM: 0.00; \n  Ads:\n    "
                + ad + ad + ad + ad + "\n    Timeout, eCPM: 0.00; ", ShadowLog.getLogsForTag("Appodeal").get(0).msg);
        assertEquals("SDK [Dump]: Video waterfall:\n  Ads: Empty", ShadowLog.getLogsForTag("Appodeal").get(1).msg);
    }

    @Test
    public void sdkPreferences() {
        // The key is saved through an activity and read through the application, so both use the
        // same stored preferences.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(AppodealUtils.hasAppKey(app));
        AppodealUtils.saveAppKey(activity, "key-1");
        assertTrue(AppodealUtils.hasAppKey(app));
        assertEquals("key-1", AppodealUtils.getAppKey(app));
        String uuid = AppodealUtils.getOrCreateUuid(app);
        assertEquals(uuid, AppodealUtils.getOrCreateUuid(activity));
        // The first save sets dexAssets to null; the second save leaves a fresh list untouched.
        DexUtils.dexAssets = new ArrayList<>();
        AppodealUtils.saveAppodealVersion(activity);
        assertNull(DexUtils.dexAssets);
        DexUtils.dexAssets = new ArrayList<>();
        AppodealUtils.saveAppodealVersion(activity);
        assertEquals(0, DexUtils.dexAssets.size());
    }

    @Test
    public void textHelpers() {
        // Each byte becomes two lowercase hex digits, with -1 as "ff".
        assertEquals("0aff", AppodealUtils.toHex(new byte[]{0x0A, -1}));
        assertEquals("NoFill", AppodealUtils.toCamelCase("no_fill"));
        assertEquals("ABC", AppodealUtils.toCamelCase("a_b_c"));
        assertEquals("", AppodealUtils.toCamelCase(null));
        // One name per set bit, joined with ", "; a mask with no bits gives an empty string.
        assertEquals("Interstitial, Video, Rewarded video, Banner", AppodealUtils.adTypeNames(135));
        assertEquals("Banner, MREC, NativeAd", AppodealUtils.adTypeNames(8 | 256 | 512));
        assertEquals("", AppodealUtils.adTypeNames(0));
    }

    /**
     * Private members sit on the superclass, so the helpers must search upward from Leaf to Base
     * to find them.
     */
    static class Base {
        private int secret = 7;
        private static String shared = "s";

        private String greet(String name) {
            return "hi " + name;
        }
    }

    static class Leaf extends Base {
    }

    @Test
    public void reflectionHelpers() throws Exception {
        Leaf leaf = new Leaf();
        assertEquals(7, AppodealUtils.getFieldValue(leaf, "secret"));
        AppodealUtils.setFieldValue(leaf, "secret", 9);
        assertEquals(9, ((Base) leaf).secret);
        // An unknown field yields null instead of an exception.
        assertNull(AppodealUtils.getFieldValue(leaf, "missing"));
        assertEquals("s", AppodealUtils.getStaticFieldValue(Base.class, "shared"));
        // Each Pair gives a parameter type and its argument; without the pair the one-argument
        // greet is not matched and the result is null.
        assertEquals("hi x", AppodealUtils.invokeInstanceMethod(leaf, "greet", new Pair<Class, Object>(String.class, "x")));
        assertNull(AppodealUtils.invokeInstanceMethod(leaf, "greet"));
        // True only when every named class can be loaded.
        assertTrue(AppodealUtils.hasClasses("java.lang.String", "android.app.Activity"));
        assertFalse(AppodealUtils.hasClasses("java.lang.String", "no.Such"));
    }
}
