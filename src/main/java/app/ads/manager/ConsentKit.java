/*
 * Reads the user's consent back from JSON. ConsentRequester takes the "consent_info" object from
 * the server config in ConfigStore and hands it, wrapped as a ConsentInfo, to a listener on the
 * main thread. ConsentInfo parses its fields on every getter call and falls back to defaults
 * instead of throwing.
 */
package app.ads.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsentKit {

    /**
     * The user's consent as the consent form stored it: "regulation", "personalization",
     * "consent_string", "consent_id" and the list of "options" consented to.
     */
    public static class ConsentInfo {
        public enum Regulation {
            NONE, GDPR, CCPA
        }

        public enum PersonalizationLevel {
            NON_PERSONALIZED, PARTLY_PERSONALIZED, PERSONALIZED
        }

        public enum ConsentState {
            FALSE, TRUE
        }

        private final JSONObject json;

        public ConsentInfo(JSONObject json) {
            this.json = json;
        }

        public Regulation getRegulation() {
            // Names match case-insensitively, so "gdpr" gives GDPR; a missing or unknown value
            // gives NONE.
            return find(Regulation.values(), json.optString("regulation"), Regulation.NONE);
        }

        public PersonalizationLevel getPersonalizationLevel() {
            // A missing or unknown value gives NON_PERSONALIZED, the most restrictive level.
            return find(PersonalizationLevel.values(), json.optString("personalization"), PersonalizationLevel.NON_PERSONALIZED);
        }

        public ConsentState hasConsentFor(String option) {
            JSONArray options = json.optJSONArray("options");
            // Without an "options" array the loop never runs and the answer is FALSE; the match is
            // exact and case-sensitive.
            for (int i = 0; options != null && i < options.length(); i++) {
                if (options.optString(i).equals(option)) {
                    return ConsentState.TRUE;
                }
            }
            return ConsentState.FALSE;
        }

        public String getConsentString() {
            // null when the key is absent.
            return json.optString("consent_string", null);
        }

        public String getConsentId() {
            return json.optString("consent_id", null);
        }

        private static <E extends Enum<E>> E find(E[] values, String name, E fallback) {
            for (E value : values) {
                if (value.name().equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return fallback;
        }
    }

    /**
     * Hands the consent stored with the server config ("consent_info") to the listener, posted to
     * the main looper.
     */
    public static class ConsentRequester {
        public interface ConsentRequestListener {
            void onConsentUpdated(ConsentInfo info);
        }

        public void setConsentData(Context context, final ConsentRequestListener listener) {
            JSONObject config = ConfigStore.getConfig();
            // The config is read when this method is called, not when the posted task runs.
            final JSONObject stored = config != null ? config.optJSONObject("consent_info") : null;
            // Posted even when already on the main thread, so the listener always runs after this
            // method returns; it receives null when there is no config or no "consent_info" in it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsentUpdated(stored != null ? new ConsentInfo(stored) : null);
                }
            });
        }
    }
}
