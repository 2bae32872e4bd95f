/*
 * Checks ConsentManager's static consent state. init stores a JSON config, calls initialize and
 * idles the main looper, and the asserts then read the regulations, the do-not-collect keys, the
 * token and the advertising id. Because all of this state is static, reset restores it around
 * every test.
 */
package app.ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AppodealUtils;
import com.appodeal.ads.RestrictedData;
import com.appodeal.ads.utils.DeviceIdentity.AdvertisingId;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, because these fields are static and would otherwise
     * carry over into the next test.
     */
    @Before
    @After
    public void reset() {
        ConsentManager.consentInfo = null;
        ConsentManager.advertisingId = null;
        ConsentManager.restricted = false;
        ConsentManager.consentGiven = true;
        ConsentManager.gdprApplies = true;
        ConsentManager.ccpaApplies = true;
        ConsentManager.userConsent = true;
        ConsentManager.doNotCollect.clear();
        // The set is refilled in place with clear and addAll, so doNotCollect stays the same
        // object across tests.
        ConsentManager.doNotCollect.addAll(ConsentManager.defaultDoNotCollect);
        Appodeal.initialized = false;
        Appodeal.applicationContext = context;
        ConfigStore.setConfig(null);
    }

    private void init(String config, String id, boolean restricted, Boolean consent) throws Exception {
        ConfigStore.setConfig(new JSONObject(config));
        // A null id passes no AdvertisingId at all. Idling afterwards runs any work initialize
        // posted to the main looper before the asserts read the state.
        ConsentManager.initialize(context, id == null ? null : new AdvertisingId(id, restricted), null, consent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedConfigDecidesTheAnswers() throws Exception {
        // Only a gdpr section is present, so GDPR applies and CCPA does not. The stored consent
        // false wins over the true passed in, which gives no collection, a dialog needed, no
        // vendor consent, and lat but not lt kept from collection.
        init("{\"gdpr\":{\"do_not_collect\":[\"lat\"]},\"consent\":false,\"token\":{\"t\":1}}", "id-1", false, true);
        assertTrue(ConsentManager.isGdprApplicable());
        assertFalse(ConsentManager.isCcpaApplicable());
        assertFalse(ConsentManager.isDataCollectionAllowed());
        assertTrue(ConsentManager.requiresConsentDialog());
        assertFalse(ConsentManager.hasConsentFor("vendor"));
        assertTrue(ConsentManager.isDoNotCollect("lat"));
        assertFalse(ConsentManager.isDoNotCollect("lt"));
        assertEquals(1, ConsentManager.getTokenJson().optInt("t"));
        assertEquals("id-1", ConsentManager.getAdvertisingId());
    }

    @Test
    public void appodealInitializeHandsTheConsentOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The false passed here is the user consent that ConsentManager reports afterwards, and
        // with it personalized ads are off.
        Appodeal.initialize(activity, "key", 0, false);
        assertEquals(Boolean.FALSE, ConsentManager.getUserConsent());
        assertFalse(ConsentManager.isPersonalizedAdsAllowed());
    }

    @Test
    public void storedConsentInfoReachesTheManagerAndDecidesAlone() throws Exception {
        // the requester delivers it after initialize was given no consent info
        init("{\"gdpr\":{},\"consent\":true,\"consent_info\":{\"regulation\":\"ccpa\",\"personalization\":"
                + "\"partly_personalized\",\"options\":[\"vendor_a\"],\"consent_string\":\"CS\"}}", null, false, false);
        // consent_info decides alone. Its ccpa regulation switches GDPR off despite the gdpr
        // section, partly_personalized still allows personalized ads, and only vendors in options
        // get consent, although the user consent is false.
        assertEquals("CS", ConsentManager.getConsentString());
        assertFalse(ConsentManager.isGdprApplicable());
        assertTrue(ConsentManager.isCcpaApplicable());
        assertTrue(ConsentManager.isPersonalizedAdsAllowed());
        assertTrue(ConsentManager.hasConsentFor("vendor_a"));
        assertFalse(ConsentManager.hasConsentFor("vendor_b"));
        // An update carrying null keeps the stored consent info.
        ConsentManager.consentListener.onConsentUpdated(null);
        assertEquals("CS", ConsentManager.getConsentString());
        // Restriction overrides the vendors listed in options.
        ConsentManager.setRestricted(true);
        assertFalse(ConsentManager.hasConsentFor("vendor_a"));
    }

    @Test
    public void withoutConsentInfoOptionsFollowTheUserFlag() throws Exception {
        // Without consent_info the user flag decides for every vendor: true grants any name and
        // needs no dialog, while null withdraws consent and needs a dialog again.
        init("{\"gdpr\":{},\"consent\":true}", null, false, true);
        assertTrue(ConsentManager.hasConsentFor("any"));
        assertFalse(ConsentManager.requiresConsentDialog());
        ConsentManager.setUserConsent(null);
        assertFalse(ConsentManager.hasConsentFor("any"));
        assertTrue(ConsentManager.requiresConsentDialog());
    }

    @Test
    public void protectedKeysAreStrippedOnlyForProtectedUsers() throws Exception {
        // With consent false, the ccpa keys lat and imei are removed and lt stays; with consent
        // true, lat is kept.
        init("{\"ccpa\":{\"do_not_collect\":[\"lat\",\"imei\"]},\"consent\":true}", null, false, false);
        JSONObject data = new JSONObject("{\"lat\":1,\"imei\":2,\"lt\":3}");
        ConsentManager.removeProtectedKeys(data, new RestrictedData());
        assertEquals("{\"lt\":3}", data.toString());
        ConsentManager.setUserConsent(true);
        data = new JSONObject("{\"lat\":1}");
        ConsentManager.removeProtectedKeys(data, new RestrictedData());
        assertEquals(1, data.length());
    }

    @Test
    public void parsedSectionsMergeAndFallBackToDefaults() throws Exception {
        // Set to false first, to show that JSON without a consent field leaves consentGiven
        // untouched.
        ConsentManager.consentGiven = false;
        // Keys from both sections merge into one set, a and b, so its size is 2.
        ConsentManager.parseConsent(new JSONObject("{\"gdpr\":{\"do_not_collect\":[\"a\"]},\"ccpa\":{\"do_not_collect\":[\"b\"]}}"));
        assertEquals(2, ConsentManager.doNotCollect.size());
        assertTrue(ConsentManager.isDoNotCollect("a") && ConsentManager.isDoNotCollect("b"));
        assertFalse(ConsentManager.consentGiven);
        // An empty gdpr section and a ccpa do_not_collect given as a string rather than an array
        // both fall back to the default keys.
        ConsentManager.parseConsent(new JSONObject("{\"gdpr\":{},\"ccpa\":{\"do_not_collect\":\"x\"}}"));
        assertEquals(ConsentManager.defaultDoNotCollect, ConsentManager.doNotCollect);
        // With neither section present, no regulation applies and the set ends empty, not at its
        // defaults.
        ConsentManager.parseConsent(new JSONObject("{}"));
        assertFalse(ConsentManager.isGdprApplicable() || ConsentManager.isCcpaApplicable());
        assertTrue(ConsentManager.doNotCollect.isEmpty());
    }

    @Test
    public void tokenFallsBackToFingerprint() throws Exception {
        assertNull(ConsentManager.getTokenJson());
        // A token that is not an object is passed over, and the fingerprint object is returned in
        // its place.
        ConfigStore.setConfig(new JSONObject("{\"token\":\"text\",\"fingerprint\":{\"f\":2}}"));
        assertEquals(2, ConsentManager.getTokenJson().optInt("f"));
        ConfigStore.setConfig(new JSONObject("{}"));
        assertNull(ConsentManager.getTokenJson());
    }

    @Test
    public void allZeroAdvertisingIdFallsBackToTheUuid() throws Exception {
        // An all-zero id counts as missing, so the UUID from AppodealUtils.getOrCreateUuid is
        // returned instead. A real id set later replaces it and clears the missing flag.
        init("{}", "00000000-0000-0000-0000-000000000000", false, true);
        assertEquals(AppodealUtils.getOrCreateUuid(context), ConsentManager.getAdvertisingId());
        assertTrue(ConsentManager.isAdIdMissing());
        ConsentManager.setAdvertisingId("id-2");
        assertEquals("id-2", ConsentManager.getAdvertisingId());
        assertFalse(ConsentManager.isAdIdMissing());
    }

    @Test
    public void updateIdentityReportsAChangeOfTheDialogRequirement() throws Exception {
        init("{\"gdpr\":{},\"consent\":true}", "id-1", false, true);
        // Only the change of restriction makes updateIdentity return true. A new id under the same
        // restriction is still stored but returns false, and null also returns false.
        assertTrue(ConsentManager.updateIdentity(new AdvertisingId("id-1", true)));
        assertTrue(ConsentManager.isRestricted());
        assertFalse(ConsentManager.updateIdentity(new AdvertisingId("id-2", true)));
        assertEquals("id-2", ConsentManager.getAdvertisingId());
        assertFalse(ConsentManager.updateIdentity(null));
    }
}
