// Stand-in for the GMA internal binder stub of the native ad image (turns a binder into an image).
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public final class NativeAdImageStub {

    public static NativeAdImage asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(NativeAdImage.class.getName());
        return local instanceof NativeAdImage ? (NativeAdImage) local : () -> binder;
    }
}
