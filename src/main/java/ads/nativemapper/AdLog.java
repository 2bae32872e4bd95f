/*
 * Writes a warning with its throwable to the Android log under the tag "Ads".
 */
package ads.nativemapper;

import android.util.Log;

public final class AdLog {
    public static final String TAG = "Ads";

    public static void zzj(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
