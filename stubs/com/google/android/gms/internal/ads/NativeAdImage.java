// Stand-in for the GMA internal native ad image (a binder interface).
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface NativeAdImage extends IInterface {
}
