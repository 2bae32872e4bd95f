/*
 * Reads the "debug" flag from the ads preferences file; it is false when the flag is unset.
 */
package app.ads.manager;

import android.content.Context;

public class DebugSettings {

    public static boolean isEnabled(Context context) {
        return PreferencesManager.get(context).getPreferences().getBoolean("debug", false);
    }
}
