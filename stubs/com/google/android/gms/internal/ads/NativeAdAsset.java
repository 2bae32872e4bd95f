// Stand-in for the GMA internal custom (image) asset of a native ad.
package com.google.android.gms.internal.ads;

public class NativeAdAsset {
}
