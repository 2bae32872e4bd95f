// Stands in for Appodeal's ad type enum (com.appodeal.ads.AdType).
package com.appodeal.ads;

public enum AdType {
    Video("Video"),
    Rewarded("Rewarded video");

    private final String displayName;

    AdType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
