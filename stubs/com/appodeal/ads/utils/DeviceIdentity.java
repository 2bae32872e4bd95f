// Stand-in for the Appodeal SDK's device identity holder (advertising id and its restricted flag).
package com.appodeal.ads.utils;

public class DeviceIdentity {

    public static class AdvertisingId {
        private final String id;
        private final boolean restricted;

        public AdvertisingId(String id, boolean restricted) {
            this.id = id;
            this.restricted = restricted;
        }

        public boolean isRestricted() {
            return restricted;
        }

        public String getId() {
            return id;
        }
    }
}
