/*
 * Reads typed Firebase Remote Config values. The caller's default comes back unless the server
 * supplied the key, so in-app defaults, static fallbacks and a null config all count as absent.
 */
package utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

public class RemoteConfigUtils {

    public static Long getLong(FirebaseRemoteConfig config, String key, Long def) {
        FirebaseRemoteConfigValue value = remoteValue(config, key);
        if (value == null) {
            return def;
        }
        // asLong throws IllegalArgumentException when the fetched text is not a long, such as
        // "abc", and the default is used instead.
        try {
            return value.asLong();
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    public static String getString(FirebaseRemoteConfig config, String key, String def) {
        FirebaseRemoteConfigValue value = remoteValue(config, key);
        return value == null ? def : value.asString();
    }

    // The value the server holds for the key, or null when there is none.
    private static FirebaseRemoteConfigValue remoteValue(FirebaseRemoteConfig config, String key) {
        if (config == null) {
            return null;
        }
        FirebaseRemoteConfigValue value = config.getValue(key);
        return value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ? value : null;
    }
}
