/*
 * Wraps the app-private preferences file named "appodeal"; get builds a new wrapper on every call,
 * and getEditor returns a new editor whose changes take effect only after apply or commit.
 */
package app.ads.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    private final SharedPreferences preferences;

    private PreferencesManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferencesManager get(Context context) {
        return new PreferencesManager(context.getSharedPreferences("appodeal", Context.MODE_PRIVATE));
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }
}
