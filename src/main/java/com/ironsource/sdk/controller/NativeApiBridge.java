/*
 * Relays messages from the web view to a WebController.NativeApi. It either passes a whole message
 * through or calls one of the API's methods by name through reflection. A null nativeApi makes
 * both paths do nothing beyond an optional log line.
 */
package com.ironsource.sdk.controller;

import android.os.Build;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;
import java.security.AccessControlException;

import utils.Logger;

public class NativeApiBridge {
    public static final String TAG = "YQhGCm81LOJuszVm";

    public final WebController.NativeApi nativeApi;

    public NativeApiBridge(WebController.NativeApi nativeApi) {
        this.nativeApi = nativeApi;
    }

    public void forwardToNativeApi(final String message) {

        // A message that arrives while nativeApi is null is dropped without notice.
        if (nativeApi != null) {
            nativeApi.handleMessage(message);
        }
    }

    /**
     * Synchronized, so named calls through one bridge run one at a time. The method must be
     * declared directly on NativeApi and take a single String; otherwise getDeclaredMethod throws
     * NoSuchMethodException to the caller.
     */
    public synchronized void invokeNativeMethod(String method, String message) throws Exception {
        if (nativeApi == null) {
            Logger.log(TAG, "!!! nativeAPI == null !!!");
            return;
        }
        Method m = WebController.NativeApi.class.getDeclaredMethod(method, String.class);
        // Only methods exposed to JavaScript may be invoked by name
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!m.isAnnotationPresent(JavascriptInterface.class)) {
                throw new java.security.AccessControlException("Trying to access a private function: " + method);
            }
        }
        // Exceptions thrown inside the target method reach the caller wrapped in
        // InvocationTargetException.
        m.invoke(nativeApi, message);
    }
}
