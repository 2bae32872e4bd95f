/*
 * Persists app state. saveProfile serializes a ProfileData to the file that DeviceUtils reads,
 * locking on DeviceUtils.class so that it cannot overlap with loadProfile, which is synchronized
 * on the same class. A boolean in shared preferences records the seen state.
 */
package utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import model.ProfileData;

public class AppUtils {

    // The one stored profile, the file DeviceUtils.loadProfile reads.
    public static void saveProfile(Context context, ProfileData profile) {
        synchronized (DeviceUtils.class) {
            File file = new File(context.getFilesDir(), DeviceUtils.PROFILE_FILE);
            // FileOutputStream truncates the old file, so only the latest profile is kept; a write
            // error is only printed.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(profile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static ProfileData getUpdateInfo(Context context) {
        return DeviceUtils.loadProfile(context);
    }

    // The finish screen was seen once: the user counts as subscribed to the planned update.
    public static void markSeen(Context context) {
        context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putBoolean("SEEN", true).apply();
    }

    public static boolean isSubscribed(Context context) {
        return context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean("SEEN", false);
    }

    public static String getPlannedDate() {
        // Formats the current day in the device's default time zone, so the planned date is always
        // today.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
