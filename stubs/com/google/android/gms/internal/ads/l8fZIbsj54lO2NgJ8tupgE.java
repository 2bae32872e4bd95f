// Stand-in for the GMA internal app-install-ad mapper (a binder interface: every call may fail remotely).
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

import wrappers.WrappedObject;

public interface l8fZIbsj54lO2NgJ8tupgE {
    fVpLoj24mGXR dwTbA5H74459uE0Nj0nhKMXfUv0() throws RemoteException;
    XkU2mT7pUrKwV84 rJovfcDT97lMqJOyv2() throws RemoteException;
    WrappedObject zzu() throws RemoteException;
    String zze() throws RemoteException;
    List zzf() throws RemoteException;
    String zzg() throws RemoteException;
    Bundle qnxg04tFHaHbKF16U3x() throws RemoteException;
    String zzi() throws RemoteException;
    WrappedObject hNCImhxbjKqU46() throws RemoteException;
    WrappedObject pbaSFRNs9YUMAbCV17TEicNKKTxB() throws RemoteException;
    String zzk() throws RemoteException;
    String zzl() throws RemoteException;
    double BvbkmPllW9YowIxGT2FMgJXNo() throws RemoteException;
    inEBASp0rI zzh() throws RemoteException;
}
