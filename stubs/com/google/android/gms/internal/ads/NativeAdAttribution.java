// Stand-in for the GMA internal ad attribution of a native ad.
package com.google.android.gms.internal.ads;

public class NativeAdAttribution {
}
