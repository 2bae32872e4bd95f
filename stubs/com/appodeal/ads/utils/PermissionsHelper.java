// Stand-in for the Appodeal SDK's permission helper.
package com.appodeal.ads.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsHelper {

    public static boolean canWriteExternalStorage(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }
}
