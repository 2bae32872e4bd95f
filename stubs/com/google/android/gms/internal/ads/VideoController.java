// Stand-in for the GMA internal video controller of a native ad.
package com.google.android.gms.internal.ads;

public class VideoController {
}
