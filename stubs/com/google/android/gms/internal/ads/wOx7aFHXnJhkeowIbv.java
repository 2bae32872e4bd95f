// Stand-in for the GMA internal content-ad mapper (a binder interface: every call may fail remotely).
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

import wrappers.WrappedObject;

public interface wOx7aFHXnJhkeowIbv {
    fVpLoj24mGXR UsBkZ1fZdK4VEVSDvwOK() throws RemoteException;
    XkU2mT7pUrKwV84 dwTbA5H74459uE0Nj0nhKMXfUv0() throws RemoteException;
    WrappedObject zzr() throws RemoteException;
    String zze() throws RemoteException;
    List zzf() throws RemoteException;
    String zzg() throws RemoteException;
    Bundle qnxg04tFHaHbKF16U3x() throws RemoteException;
    String zzi() throws RemoteException;
    WrappedObject zzu() throws RemoteException;
    WrappedObject zzv() throws RemoteException;
    String zzj() throws RemoteException;
    inEBASp0rI zzh() throws RemoteException;
}
