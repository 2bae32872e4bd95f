/*
 * Wraps the banner in a LinearLayout that can consume touch events; once it intercepts a gesture,
 * the child views never see it. Clicks are blocked either for as long as setDisableAllClicks(true)
 * holds, or for preventTimeMillis after each onBannerAdded call. setPreventTimeMillis must
 * therefore run before onBannerAdded for the window to use the new value.
 */
package com.ads.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/** Holds the banner; swallows the touches meant for its children while clicks are blocked. */
public class BannerLinearLayout extends LinearLayout {
    private boolean disableAllClicks;
    private long preventTimeMillis;
    /**
     * An uptime deadline; it is zero by default, so no time window blocks anything until
     * onBannerAdded runs.
     */
    private long blockedUntil;

    public BannerLinearLayout(Context context) {
        super(context);
    }

    public BannerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDisableAllClicks(boolean disableAllClicks) {
        this.disableAllClicks = disableAllClicks;
    }

    public void setPreventTimeMillis(long preventTimeMillis) {
        this.preventTimeMillis = preventTimeMillis;
    }

    // Blocks clicks for the prevent time from now.
    public void onBannerAdded() {
        // Example: a prevent time of 2000 at uptime 10000 gives 12000, and touches are swallowed
        // until uptime reaches 12000. Uptime ignores wall-clock changes.
        blockedUntil = SystemClock.uptimeMillis() + preventTimeMillis;
    }

    private boolean isBlocking() {
        return disableAllClicks || SystemClock.uptimeMillis() < blockedUntil;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture away from the children and sends it to onTouchEvent
        // below.
        return isBlocking() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reporting the event as consumed also stops it from reaching parent views.
        return isBlocking() || super.onTouchEvent(event);
    }
}
