// Stand-in for the GMA internal unified native ad mapper (a binder interface: every call may fail remotely).
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

import wrappers.WrappedObject;

public interface UnifiedNativeAdMapper {
    VideoController zzn() throws RemoteException;
    NativeAdAttribution zzo() throws RemoteException;
    WrappedObject zzp() throws RemoteException;
    WrappedObject zzq() throws RemoteException;
    WrappedObject zzr() throws RemoteException;
    String zze() throws RemoteException;
    List zzf() throws RemoteException;
    String zzg() throws RemoteException;
    Bundle zzs() throws RemoteException;
    String zzi() throws RemoteException;
    String zzl() throws RemoteException;
    String zzm() throws RemoteException;
    double zzk() throws RemoteException;
    NativeAdImage zzh() throws RemoteException;
    String zzj() throws RemoteException;
    float zzz() throws RemoteException;
}
