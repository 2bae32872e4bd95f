/*
 * Device and profile helpers: loadProfile reads back what AppUtils.saveProfile wrote, two methods
 * ask the PackageManager about another app, and buildPromoState derives the next profile from a
 * stored one.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import model.ProfileData;

public class DeviceUtils {

    static final String PROFILE_FILE = "profile";

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    // The profile that AppUtils.saveProfile stored last, or an empty one.
    public static synchronized ProfileData loadProfile(Context context) {
        File file = new File(context.getFilesDir(), PROFILE_FILE);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (ProfileData) in.readObject();
        } catch (Exception e) {
            return new ProfileData();
        }
    }

    // The package to promote, or null when none is set or it is installed already.
    public static String resolvePackage(String pkg, PackageManager pm) {
        // Example: " x.y " that is not installed returns "x.y"; null, a blank string or an
        // installed package returns null.
        return pkg == null || pkg.trim().isEmpty() || isPackageInstalled(pkg.trim(), pm) ? null : pkg.trim();
    }

    public static boolean isPackageInstalled(String pkg, PackageManager pm) {
        try {
            pm.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String normalizePromoKey(String key) {
        // Locale.ROOT keeps the upper-casing the same under every device locale.
        return key == null ? "" : key.trim().toUpperCase(Locale.ROOT);
    }

    // The result of a finished boost: one more run at the full level. The first result issues a
    // promo code; the finish screen shows it once it is valid.
    public static ProfileData buildPromoState(ProfileData profile, boolean promoValid) {
        // The code is made once, from the first eight characters of a random UUID in upper case,
        // and kept on every later call.
        String code = profile.getCode() != null ? profile.getCode()
                : UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT);
        Date issued = profile.getExpiry() != null ? profile.getExpiry() : new Date();
        // Example: count 2 gives count 3 and progress 100; promoId equals the code when promoValid
        // is true and is null otherwise.
        return new ProfileData(profile.getCount() + 1, 100, code, issued, promoValid ? code : null);
    }
}
