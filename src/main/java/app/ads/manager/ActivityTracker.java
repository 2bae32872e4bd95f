/*
 * Keeps a weak reference to the most recently resumed activity, so ad code can reach a foreground
 * activity without keeping a destroyed one alive. register installs a single shared instance on
 * the application; after that, each resume replaces the reference and the destruction of that same
 * activity clears it.
 */
package app.ads.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityTracker tracker;
    /**
     * Starts empty, so getTopActivity returns null before the first resume and after the top
     * activity is destroyed.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static synchronized void register(Application application) {
        if (tracker == null) {
            tracker = new ActivityTracker();
            application.registerActivityLifecycleCallbacks(tracker);
        }
    }

    public static Activity getTopActivity() {
        return topActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the stored one; destroying an older activity
        // lower in the stack keeps the current top.
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
