// Stand-in for Firebase Remote Config: "the server" is the JSON file named by -Dremote.config.file.
package com.google.firebase.remoteconfig;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tasks.TaskResult;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** For tests: the active values become exactly these (null or empty: none). */
    public static void setValues(Map<String, ?> values) {
        FirebaseRemoteConfig config = getInstance();
        synchronized (config.active) {
            config.active.clear();
            if (values != null) {
                for (Map.Entry<String, ?> e : values.entrySet()) {
                    config.active.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
    }

    /** Reads the file the property names and makes its values active; true when they changed. */
    public TaskResult<Boolean> fetchAndActivate() {
        // Reads the file on every call, without the minimum fetch interval Firebase applies
        // between fetches.
        String path = System.getProperty("remote.config.file");
        return TaskResult.call(() -> {
            if (path == null || path.isEmpty()) {
                return false;
            }
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            Map<String, String> fetched = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, json.get(key).toString());
            }
            synchronized (active) {
                boolean changed = !fetched.equals(active);
                active.clear();
                active.putAll(fetched);
                return changed;
            }
        });
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        synchronized (active) {
            String value = active.get(key);
            // There are no defaults here, so a missing key always reports static, never the
            // default source Firebase gives keys set by setDefaults.
            return new FirebaseRemoteConfigValue(value, value == null ? VALUE_SOURCE_STATIC : VALUE_SOURCE_REMOTE);
        }
    }
}
