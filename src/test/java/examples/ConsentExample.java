/*
 * Stores a config with ConfigStore.setConfig, initializes ConsentManager with it and an
 * advertising id, then prints what each ConsentManager getter reports. The main looper is idled
 * first so that anything initialize posted there has run. A local server then answers /go with a
 * relative redirect to next and every other path with a redirect to a market: URL. The example
 * prints where AppodealUtils.resolveRedirects ends up for that two-hop chain.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.ads.manager.ConfigStore;
import app.ads.manager.ConsentManager;

import com.appodeal.ads.AppodealUtils;
import com.appodeal.ads.utils.DeviceIdentity.AdvertisingId;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentExample {

    @Test
    public void consentAnswersAndARedirect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The config sets consent to false, lists lat under gdpr.do_not_collect and carries a
        // token object; the isDoNotCollect and getTokenJson lines print these back.
        ConfigStore.setConfig(new JSONObject("{\"gdpr\":{\"do_not_collect\":[\"lat\"]},\"consent\":false,\"token\":{\"t\":1}}"));
        ConsentManager.initialize(context, new AdvertisingId("id-1", false), null, true);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("GDPR applies:        " + ConsentManager.isGdprApplicable());
        System.out.println("CCPA applies:        " + ConsentManager.isCcpaApplicable());
        System.out.println("data collection:     " + ConsentManager.isDataCollectionAllowed());
        System.out.println("consent dialog:      " + ConsentManager.requiresConsentDialog());
        System.out.println("do not collect lat:  " + ConsentManager.isDoNotCollect("lat"));
        System.out.println("token:               " + ConsentManager.getTokenJson());
        System.out.println("advertising id:      " + ConsentManager.getAdvertisingId());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean first = exchange.getRequestURI().getPath().equals("/go");
            // 'next' resolves against /go to /next on the same server, which is not /go and so
            // gets the market URL.
            exchange.getResponseHeaders().add("Location", first ? "next" : "market://details?id=example");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/go";
        System.out.println(url + " resolves to " + AppodealUtils.resolveRedirects(url));
        server.stop(0);
    }
}
