// Stand-in for the GMA internal extra item of a native ad.
package com.google.android.gms.internal.ads;

public class pybx9Dz7pFcV1wV35aZHiAac {
}
