// Stand-in for the Appodeal SDK's dex loader: holds the cached list of network dex assets.
package com.appodeal.ads.utils;

import android.content.Context;

import java.util.List;

public class DexUtils {

    public static List<String> dexAssets;

    public static void clearCache(Context context) {
        dexAssets = null;
    }
}
