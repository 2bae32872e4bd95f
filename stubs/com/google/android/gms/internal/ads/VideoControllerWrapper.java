// Stand-in for the GMA internal wrapper of a native ad's video controller (with its unified mapper).
package com.google.android.gms.internal.ads;

public class VideoControllerWrapper extends VideoController {
    private final VideoController controller;
    private final UnifiedNativeAdMapper unifiedAdMapper;

    public VideoControllerWrapper(VideoController controller, UnifiedNativeAdMapper unifiedAdMapper) {
        this.controller = controller;
        this.unifiedAdMapper = unifiedAdMapper;
    }
}
