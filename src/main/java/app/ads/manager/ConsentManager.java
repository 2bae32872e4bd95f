/*
 * Holds process-wide consent and advertising-identity state in static fields, and works out from
 * it whether GDPR or CCPA applies, whether personal data may be collected and whether a consent
 * dialog is needed. initialize applies the identity, consent info and user consent. It then
 * registers the listener so later consent updates flow into setConsentInfo, and finally parses the
 * stored config for the regulation flags and the do-not-collect key set. The consent setters call
 * ConsentChangeHandler only when the value changes, Appodeal is initialized and a regulation
 * applies. removeProtectedKeys uses the do-not-collect set to strip keys from outgoing JSON for
 * protected users.
 */
package app.ads.manager;

import android.content.Context;
import android.text.TextUtils;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RestrictedData;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsentManager {
    /**
     * When non-null, this takes priority over the config flags and userConsent in the regulation
     * and personalization checks.
     */
    public static ConsentKit.ConsentInfo consentInfo;
    public static JSONObject consentData;
    public static String advertisingId;
    public static boolean restricted;
    /**
     * Overwritten only when a parsed config carries a consent key; false blocks both data
     * collection and hasConsentFor, whatever consentInfo says.
     */
    public static boolean consentGiven = true;
    /**
     * Set by parseConsent from whether the gdpr or ccpa section is present, and read only while
     * consentInfo is null.
     */
    public static boolean gdprApplies = true;
    public static boolean ccpaApplies = true;
    public static boolean adIdMissing;

    public static Boolean userConsent = true;

    public static final ConsentKit.ConsentRequester consentRequester = new ConsentKit.ConsentRequester();
    public static final ConsentKit.ConsentRequester.ConsentRequestListener consentListener = new ConsentKit.ConsentRequester.ConsentRequestListener() {
        @Override
        public void onConsentUpdated(ConsentKit.ConsentInfo info) {
            // Null updates are dropped, so the listener can never clear an existing consentInfo.
            if (info == null) {
                return;
            }
            ConsentManager.setConsentInfo(info);
        }
    };

    public static Boolean getUserConsent() {
        return userConsent;
    }

    public static void setUserConsent(Boolean value) {
        if (userConsent != value) {
            userConsent = value;
            if (Appodeal.initialized && (isGdprApplicable() || isCcpaApplicable())) {
                ConsentChangeHandler.handleConsentChange();
            }
        }
    }

    public static ConsentKit.ConsentInfo getConsentInfo() {
        return consentInfo;
    }

    public static void setConsentInfo(ConsentKit.ConsentInfo consentInfo) {
        // Reference comparison: passing the same ConsentInfo object again does not notify the
        // change handler.
        if (ConsentManager.consentInfo != consentInfo) {
            ConsentManager.consentInfo = consentInfo;
            if (Appodeal.initialized && (isGdprApplicable() || isCcpaApplicable())) {
                ConsentChangeHandler.handleConsentChange();
            }
        }
    }

    public static JSONObject getConsentData() {
        return consentData;
    }

    public static void setConsentData(JSONObject consentData) {
        ConsentManager.consentData = consentData;
    }

    public static void setAdvertisingId(String advertisingId) {
        ConsentManager.advertisingId = advertisingId;
    }

    public static boolean isAdIdMissing() {
        return adIdMissing;
    }

    public static boolean isRestricted() {
        return restricted;
    }

    public static void setRestricted(boolean restricted) {
        ConsentManager.restricted = restricted;
    }

    /**
     * @return {@code true} if applying the identity changed whether a consent dialog is required.
     */
    public static boolean updateIdentity(com.appodeal.ads.utils.DeviceIdentity.AdvertisingId identity) {
        // Comparing requiresConsentDialog before and after tells the caller whether the dialog
        // decision flipped. For example, under GDPR a restricted flag going from false to true
        // turns data collection off, which makes the dialog required.
        if (identity != null && (identity.isRestricted() != isRestricted() || !TextUtils.equals(identity.getId(), advertisingId))) {
            boolean dialog = requiresConsentDialog();
            setRestricted(identity.isRestricted());
            setAdvertisingId(identity.getId());
            return dialog != requiresConsentDialog();
        }
        return false;
    }

    public static void initialize(Context context, com.appodeal.ads.utils.DeviceIdentity.AdvertisingId identity, ConsentKit.ConsentInfo consentInfo, Boolean userConsent) {
        if (identity != null) {
            setRestricted(identity.isRestricted());
            setAdvertisingId(identity.getId());
        }
        ConsentManager.setConsentInfo(consentInfo);
        ConsentManager.setUserConsent(userConsent);
        // The stored config is parsed last, so the applicability checks inside the two setters
        // above still see the flags from before it is read.
        consentRequester.setConsentData(context, consentListener);
        loadStoredConsent();
    }

    public static boolean isDataCollectionAllowed() {
        // A false consent flag from the config or a restricted advertising id blocks collection
        // before personalization is consulted.
        if (!consentGiven || restricted) {
            return false;
        }
        return isPersonalizedAdsAllowed(); // data collection is restricted by the user
    }

    public static boolean isGdprApplicable() {
        // The regulation reported by consentInfo overrides the config flag and names one
        // regulation at a time; without consentInfo, gdprApplies and ccpaApplies can both be true.
        if (consentInfo != null) {
            return consentInfo.getRegulation() == ConsentKit.ConsentInfo.Regulation.GDPR;
        } else {
            return gdprApplies;
        }
    }

    public static boolean isGdprRestricted() {
        return isGdprApplicable() && !isDataCollectionAllowed();
    }

    public static boolean isCcpaApplicable() {
        if (consentInfo != null) {
            return consentInfo.getRegulation() == ConsentKit.ConsentInfo.Regulation.CCPA;
        } else {
            return ccpaApplies;
        }
    }

    public static boolean requiresCcpaOptOut() {
        return isCcpaApplicable() && !isDataCollectionAllowed();
    }

    public static boolean requiresConsentDialog() {
        return isGdprRestricted() || requiresCcpaOptOut();
    }

    public static boolean isPersonalizedAdsAllowed() {
        // Example: with consentInfo null and userConsent TRUE this returns true, and with both
        // null it returns false. A level other than the two personalized ones returns false even
        // if userConsent is true.
        if (consentInfo != null) {
            return consentInfo.getPersonalizationLevel() == ConsentKit.ConsentInfo.PersonalizationLevel.PERSONALIZED
                    || consentInfo.getPersonalizationLevel() == ConsentKit.ConsentInfo.PersonalizationLevel.PARTLY_PERSONALIZED;
        } else if (userConsent != null) {
            return userConsent;
        } else {
            return false;
        }
    }

    public static boolean hasConsentFor(String option) {
        if (!consentGiven || restricted) {
            return false;
        }
        if (consentInfo != null) {
            // Only an explicit TRUE state counts; any other state yields false.
            return consentInfo.hasConsentFor(option) == ConsentKit.ConsentInfo.ConsentState.TRUE;
        } else {
            return isPersonalizedAdsAllowed();
        }
    }

    /**
     * Double-brace initialization builds an anonymous HashSet subclass. The set is also the
     * fallback whenever a regulation section lacks a do_not_collect list.
     */
    public static Set<String> defaultDoNotCollect = new HashSet<String>() {
        {
            add("lt");
            add("lat");
            add("lon");
            add("ad_stats");
            add("user_settings");
            add("inapps");
        }
    };

    /**
     * Starts as a copy of the defaults; parseConsent clears and rebuilds it, and additions
     * accumulate until the next parse.
     */
    public static Set<String> doNotCollect = new HashSet<>(defaultDoNotCollect);

    public static boolean isDoNotCollect(String key) {
        return doNotCollect.contains(key);
    }

    public static void removeProtectedKeys(JSONObject data, RestrictedData restrictedData) {
        // restrictedData is dereferenced first, so it must be non-null; a null data object is left
        // alone.
        if (restrictedData.isUserProtected() && data != null) {
            for (String key : doNotCollect) {
                data.remove(key);
            }
        }
    }

    public static void applyDoNotCollect(JSONObject data) {
        // A missing section, including a gdpr or ccpa value that is not an object, or one without
        // do_not_collect, falls back to the full default set.
        if (data == null || !data.has("do_not_collect")) {
            doNotCollect.addAll(defaultDoNotCollect);
        } else {
            JSONArray array = data.optJSONArray("do_not_collect");
            // A do_not_collect value that is not an array adds nothing.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String value = array.optString(i, null);
                    if (value != null) {
                        doNotCollect.add(value);
                    }
                }
            }
        }
    }

    public static void parseConsent(JSONObject jBody) {
        if (jBody == null) {
            return;
        }
        // Clearing first makes the result the union of both sections' lists. For example, gdpr
        // with do_not_collect ["lat"] and no ccpa section leaves exactly {"lat"}, and with neither
        // section present the set stays empty.
        doNotCollect.clear();
        if (jBody.has("gdpr")) {
            gdprApplies = true;
            applyDoNotCollect(jBody.optJSONObject("gdpr"));
        } else {
            gdprApplies = false;
        }
        if (jBody.has("ccpa")) {
            ccpaApplies = true;
            applyDoNotCollect(jBody.optJSONObject("ccpa"));
        } else {
            ccpaApplies = false;
        }
        if (jBody.has("consent")) {
            // consentGiven keeps its previous value when the key is absent.
            consentGiven = jBody.optBoolean("consent");
        }
    }

    public static String getConsentString() {
        if (consentInfo != null) {
            return consentInfo.getConsentString();
        }
        return null;
    }

    public static String getConsentId() {
        if (consentInfo != null) {
            return consentInfo.getConsentId();
        }
        return null;
    }

    public static boolean isPersonalized() {
        return isPersonalizedAdsAllowed();
    }

    public static String getAdvertisingId() {
        // an all-zero advertising id is treated as missing
        if (advertisingId == null || "00000000-0000-0000-0000-000000000000".equals(advertisingId)) {
            // Side effect: isAdIdMissing reports the outcome of the latest call here, not of
            // setAdvertisingId.
            adIdMissing = true;
            return com.appodeal.ads.AppodealUtils.getOrCreateUuid(Appodeal.applicationContext);
        }
        adIdMissing = false;
        return advertisingId;
    }

    public static void loadStoredConsent() {
        JSONObject config = ConfigStore.getConfig();
        // A null config leaves all flags and the do-not-collect set unchanged.
        if (config != null) {
            parseConsent(config);
        }
    }

    public static JSONObject getTokenJson() {
        JSONObject config = ConfigStore.getConfig();
        if (config != null) {
            JSONObject token = config.optJSONObject("token");
            // token is preferred; fingerprint is used only when token is absent or not an object,
            // and null is returned when neither is present.
            if (token == null) {
                token = config.optJSONObject("fingerprint");
            }
            return token;
        }
        return null;
    }
}
