// Stand-in for the Appodeal SDK's logger: writes to Logcat under the tag "Appodeal".
package com.appodeal.ads.utils;

public class Log {

    public enum LogLevel {
        none, debug, verbose
    }

    public static void log(Throwable throwable) {
        android.util.Log.w("Appodeal", throwable);
    }

    public static void log(String tag, String event, String message) {
        log(tag, event, message, LogLevel.debug);
    }

    public static void log(String tag, String event, String message, LogLevel level) {
        String text = String.format("%s [%s]: %s", tag, event, message);
        if (level == LogLevel.verbose) {
            android.util.Log.v("Appodeal", text);
        } else {
            android.util.Log.d("Appodeal", text);
        }
    }
}
