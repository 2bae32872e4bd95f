// Stand-in for the GMA internal app-install-ad mapper (a binder interface: every call may fail remotely).
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

import wrappers.WrappedObject;

public interface AppInstallAdMapper {
    VideoController getVideoController() throws RemoteException;
    NativeAdAttribution getAttribution() throws RemoteException;
    WrappedObject zzu() throws RemoteException;
    String zze() throws RemoteException;
    List zzf() throws RemoteException;
    String zzg() throws RemoteException;
    Bundle getExtras() throws RemoteException;
    String zzi() throws RemoteException;
    WrappedObject getSecondaryView() throws RemoteException;
    WrappedObject getPrimaryWrapper() throws RemoteException;
    String zzk() throws RemoteException;
    String zzl() throws RemoteException;
    double getStarRating() throws RemoteException;
    NativeAdImage zzh() throws RemoteException;
}
