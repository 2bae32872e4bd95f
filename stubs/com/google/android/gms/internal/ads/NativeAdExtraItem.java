// Stand-in for the GMA internal extra item of a native ad.
package com.google.android.gms.internal.ads;

public class NativeAdExtraItem {
}
