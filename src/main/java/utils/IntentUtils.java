/*
 * Opens other apps and store pages through launch or ACTION_VIEW intents, each with
 * FLAG_ACTIVITY_NEW_TASK so that any Context, not only an Activity, can start them.
 */
package utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    public static void openPackage(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // A null launch intent means the package is not installed or has no launcher entry, so its
        // store page opens instead.
        if (intent == null) {
            openStore(context, pkg);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // The store app's page of the package, or its web page where no store app is installed.
    public static void openStore(Context context, String pkg) {
        try {
            view(context, "market://details?id=" + pkg);
        } catch (ActivityNotFoundException e) {
            view(context, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    public static void rateApp(Context context) {
        openStore(context, context.getPackageName());
    }

    private static void view(Context context, String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
