// Stand-in for the GMA internal content-ad mapper (a binder interface: every call may fail remotely).
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

import wrappers.WrappedObject;

public interface ContentAdMapper {
    VideoController getVideoController() throws RemoteException;
    NativeAdAttribution getAttribution() throws RemoteException;
    WrappedObject zzr() throws RemoteException;
    String zze() throws RemoteException;
    List zzf() throws RemoteException;
    String zzg() throws RemoteException;
    Bundle getExtras() throws RemoteException;
    String zzi() throws RemoteException;
    WrappedObject zzu() throws RemoteException;
    WrappedObject zzv() throws RemoteException;
    String zzj() throws RemoteException;
    NativeAdImage zzh() throws RemoteException;
}
