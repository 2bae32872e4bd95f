// The ad-network stand-ins' shared placeholder ad: load outcome, full-screen dialog and banner view.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PlaceholderAd {
    public static final int BANNER_HEIGHT_DP = 50;

    /** Set by tests only: while true, every load started fails with no fill. */
    public static boolean failLoads;

    private PlaceholderAd() {
    }

    /** Delivers an SDK callback the way the networks do: posted to the main looper. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Posts onLoaded (a fill), or onFailed while failLoads is set. */
    public static void load(Runnable onLoaded, Runnable onFailed) {
        post(failLoads ? onFailed : onLoaded);
    }

    /**
     * Shows the word "Ad" full screen with a Close button. onShown is posted once it is up,
     * onClicked (may be null) runs on a click on the ad area, onClosed once it is dismissed.
     */
    public static Dialog showFullScreen(Activity activity, Runnable onShown, Runnable onClicked, Runnable onClosed) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = new TextView(activity);
        ad.setText("Ad");
        ad.setTextSize(48);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        if (onClicked != null) {
            ad.setOnClickListener(v -> onClicked.run());
        }
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        post(onShown);
        return dialog;
    }

    /** A banner-sized view showing "Ad"; a click on it runs onClicked. */
    public static View banner(Context context, Runnable onClicked) {
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setGravity(Gravity.CENTER);
        ad.setMinHeight(Math.round(BANNER_HEIGHT_DP * context.getResources().getDisplayMetrics().density));
        ad.setOnClickListener(v -> onClicked.run());
        return ad;
    }
}
