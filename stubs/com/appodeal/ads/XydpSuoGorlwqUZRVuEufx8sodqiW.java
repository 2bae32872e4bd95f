// Stands in for Appodeal's internal utilities class; each member is AppodealUtils' namesake.
package com.appodeal.ads;

import android.content.Context;

public class XydpSuoGorlwqUZRVuEufx8sodqiW {
    public static String izlRmgZr4UolahO(String string) {
        return AppodealUtils.toCamelCase(string);
    }

    public static String FO4EsQBnbuGU5sKoP5q9t1gr(Context context) {
        return AppodealUtils.getOrCreateUuid(context);
    }

    public static void DjWBy32NAxcPjGvm72N92E(Runnable runnable) {
        AppodealUtils.runOnMainThread(runnable);
    }
}
