// Stand-in for Google Play services' GoogleApiAvailability (the check itself is GoogleApiAvailabilityLight's).
package com.google.android.gms.common;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }
}
