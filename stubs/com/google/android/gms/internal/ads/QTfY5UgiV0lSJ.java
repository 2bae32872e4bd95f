// Stand-in for the GMA internal wrapper of a native ad's video controller (with its unified mapper).
package com.google.android.gms.internal.ads;

public class QTfY5UgiV0lSJ extends fVpLoj24mGXR {
    private final fVpLoj24mGXR controller;
    private final jxERLpqPTHAxflB unifiedAdMapper;

    public QTfY5UgiV0lSJ(fVpLoj24mGXR controller, jxERLpqPTHAxflB unifiedAdMapper) {
        this.controller = controller;
        this.unifiedAdMapper = unifiedAdMapper;
    }
}
