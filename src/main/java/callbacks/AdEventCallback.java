/*
 * Turns a pause of an activity that is still running into an onAdClicked call. Every other
 * lifecycle event is ignored, and onAdClicked does nothing until a subclass overrides it.
 */
package callbacks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered only while an AdMob full-screen ad is on screen. A click on the ad takes the user out
 * of the app, which pauses the activity without finishing it; closing the ad does neither.
 */
public class AdEventCallback implements Application.ActivityLifecycleCallbacks {

    public void onAdClicked() {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // isFinishing separates the activity being left from the activity being closed; a pause
        // caused by finishing it never counts as a click.
        if (!activity.isFinishing()) {
            onAdClicked();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
