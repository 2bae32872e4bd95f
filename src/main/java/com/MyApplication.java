/*
 * Holds process-wide state. onCreate stores the single Application object in a static field and
 * creates the one AdManager, and the getters hand out that manager and the Firebase singletons.
 * The current MainActivity is registered through setActivity, and isAdsEnabled asks that activity,
 * so setActivity must have run before isAdsEnabled is called.
 */
package com;

import android.app.Application;

import ads.mediation.AdManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class MyApplication extends Application {
    /**
     * Null until onCreate runs; getInstance returns whatever was last assigned here.
     */
    private static MyApplication instance;

    private AdManager adManager;
    private MainActivity activity;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        adManager = new AdManager();
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    public FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    public FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }

    public MainActivity getActivity() {
        return activity;
    }

    // Set by MainActivity before its fragments or the ads start.
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    // Premium users see no ads.
    public boolean isAdsEnabled() {
        // Throws NullPointerException if called before setActivity, since activity is then still
        // null.
        return !activity.isPremium();
    }
}
