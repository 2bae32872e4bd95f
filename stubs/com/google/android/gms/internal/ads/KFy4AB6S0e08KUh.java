// Stand-in for the GMA internal binder stub of the native ad image (turns a binder into an image).
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public final class KFy4AB6S0e08KUh {

    public static inEBASp0rI rJovfcDT97lMqJOyv2(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(inEBASp0rI.class.getName());
        return local instanceof inEBASp0rI ? (inEBASp0rI) local : () -> binder;
    }
}
