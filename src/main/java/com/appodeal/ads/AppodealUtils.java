/*
 * Static helpers used across the SDK: probes for packages, classes, permissions and Google Play
 * services; preference-backed storage of the app key, SDK version and a generated UUID; background
 * HTTP GET pings and manual redirect resolution that feed URL launching; reflection helpers that
 * walk up superclasses; and view, bitmap, file and log-formatting utilities. UI work is funneled
 * through one main-looper Handler via runOnMainThread and runDelayed, while network work runs on a
 * caller-supplied executor or AppExecutors.networkExecutor. Shared mutable state lives only in
 * static fields: the cached apache legacy result, the dex asset list kept in DexUtils, and flags
 * and extra data read from SdkState. Loading the class also registers a default plugin handler.
 */
package com.appodeal.ads;

import app.ads.manager.ActivityTracker;
import app.ads.manager.DebugSettings;
import app.ads.manager.PreferencesManager;
import app.ads.manager.SdkState;
import app.ads.manager.StorageSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.NetworkSecurityPolicy;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.appodeal.ads.utils.AppExecutors;
import com.appodeal.ads.utils.DexUtils;
import com.appodeal.ads.utils.EventsTracker;
import com.appodeal.ads.utils.Log;
import com.appodeal.ads.utils.PermissionsHelper;
import com.appodeal.ads.utils.SessionManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugins.Handlers;
import plugins.PluginRegistry;

public class AppodealUtils {

    /**
     * Bound to the main looper, so every Runnable posted through runOnMainThread, runDelayed,
     * showDialog and showToast runs on the UI thread whatever thread posted it; it is built during
     * class initialization, which needs the main Looper to already exist.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final SimpleDateFormat eventDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Null means not yet computed; hasApacheLegacy sets it to true or false on its first call and
     * returns the cached value afterwards, and because the field is public, a value assigned
     * elsewhere is returned without any check.
     */
    public static Boolean apacheLegacyFlag = null;

    /**
     * Lookup table indexed by a 4-bit value from 0 to 15, used by toHex to produce lowercase
     * hexadecimal characters.
     */
    public static final char[] hexDigits = "0123456789abcdef".toCharArray();

    static {
        // Runs once when the class is first initialized, which the JVM does before any static
        // method here executes, so a plugin handler is registered before any helper is used.
        PluginRegistry.setHandler(new Handlers.DefaultHandler());
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package the system does not report,
     * which becomes false; flag 0 asks for no extra data, since only the existence of the package
     * matters.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each class is looked up with initialize=false so probing never runs its static initializers,
     * and the loader of Appodeal is used; the first missing name returns false, an empty argument
     * list returns true, and NoClassDefFoundError is caught too, covering a class that exists but
     * whose dependencies cannot be loaded.
     */
    public static boolean hasClasses(String... names) {
        try {
            for (String name : names) {
                Class.forName(name, false, Appodeal.class.getClassLoader());
            }
            return true;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return false;
        }
    }

    /**
     * Returns null when the platform has no provider for the algorithm; sha224 and md5 pass that
     * null straight to their callers.
     */
    public static byte[] digest(String algorithm, byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.log(e);
            return null;
        }
    }

    /**
     * Because the default is null, an absent key, a JSON null, a null object or a null key all
     * give null rather than the empty string plain optString would return.
     */
    public static String optString(JSONObject jsonObject, String key) {
        return optStringOrDefault(jsonObject, key, null);
    }

    /**
     * The attribute array holds only key, so index 0 of the TypedArray refers to it; the array is
     * recycled before returning, and any exception, such as an unknown style resource, is logged
     * and read as false.
     */
    public static boolean hasThemeValue(Context context, int themeResid, int key) {
        try {
            TypedArray a = context.getTheme().obtainStyledAttributes(themeResid, new int[]{key});
            boolean hasValue = a.hasValue(0);
            a.recycle();
            return hasValue;
        } catch (Exception e) {
            Log.log(e);
            return false;
        }
    }

    /**
     * Same lookup as hasThemeValue but returns the value itself, so an absent attribute, a false
     * value and a failed lookup all give false.
     */
    public static boolean getThemeBoolean(Context context, int themeResid, int key) {
        try {
            TypedArray a = context.getTheme().obtainStyledAttributes(themeResid, new int[]{key});
            boolean value = a.getBoolean(0, false);
            a.recycle();
            return value;
        } catch (Exception e) {
            Log.log(e);
            return false;
        }
    }

    public static void startTestActivity(Activity activity) {
        activity.startActivity(new Intent(activity, TestActivity.class));
    }

    /**
     * Check if DEX file is present for network
     *
     * @param context     - Context
     * @param networkName - network name
     * @return whether the dex asset exists
     */
    public static boolean hasDexAsset(Context context, String networkName) {
        // The list of files in the "dex" asset folder is read once and cached in the shared static
        // DexUtils.dexAssets; later calls only search that list. Example: networkName "foo"
        // matches an asset named "foo.dx". An exception while listing is logged and gives false,
        // and the cache stays null so the next call tries again.
        try {
            if (DexUtils.dexAssets == null) {
                AssetManager assets = context.getResources().getAssets();
                DexUtils.dexAssets = Arrays.asList(assets.list("dex"));
            }
            return DexUtils.dexAssets.contains(String.format("%s.dx", networkName));
        } catch (Exception e) {
            Log.log(e);
        }
        return false;
    }

    /**
     * Both dimensions must be positive, so a view that has not gone through a measure pass yet,
     * with 0 by 0, reports false.
     */
    public static boolean hasMeasuredSize(View view) {
        return view.getMeasuredHeight() > 0 && view.getMeasuredWidth() > 0;
    }

    public static boolean hasPermission(Context context, String permission) {
        return checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the versionName of the package named in the call; a missing package throws
     * NameNotFoundException, which is caught and gives null.
     */
    public static String getWebViewVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * A null permission is rejected explicitly; the check uses this process's own pid and uid, so
     * the result reflects what the app itself has been granted.
     */
    public static int checkPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static Location getLastKnownLocation(Context context) {
        // Either fine or coarse location is enough; with neither, null is returned before the
        // LocationManager is touched.
        if (!hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                && !hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService("location");
        // An empty Criteria with enabledOnly=false lets any provider qualify, including a disabled
        // one, whose last known location may be null; a null provider name skips the lookup and
        // logs nothing.
        String bestProvider = locationManager.getBestProvider(new Criteria(), false);
        if (bestProvider != null) {
            // The default text is kept when the provider does not exist (IllegalArgumentException)
            // and replaced on SecurityException; it is logged only when a provider was chosen but
            // the lookup threw.
            String error = "failed to retrieve GPS location: device has no GPS provider";
            try {
                return locationManager.getLastKnownLocation(bestProvider);
            } catch (SecurityException e) {
                error = "failed to retrieve GPS location: permission not granted";
            } catch (IllegalArgumentException e) {
                // provider does not exist, keep the default error
            }
            Log.log("SDK", "Location", error);
        }
        return null;
    }

    public static boolean hasAppKey(Context mainContext) {
        // Checks only that the key exists, not what value it holds; saveAppKey and getAppKey use
        // the same key in the same preferences.
        return PreferencesManager.get(mainContext)
                .getPreferences()
                .contains("appKey");
    }

    /**
     * Returns appKey or null if not found.
     *
     * @param context activity context
     * @return appKey
     */
    public static String getAppKey(Context context) {
        return PreferencesManager.get(context).getPreferences().getString("appKey",
                null);
    }

    /**
     * Saves appKey to the application SharedPreferences object.
     *
     * @param activity Activity
     * @param appKey   appKey
     */
    public static void saveAppKey(Activity activity, String appKey) {
        SharedPreferences.Editor editor =
                PreferencesManager.get(activity).getEditor();
        // apply() writes to disk asynchronously, but the in-memory preferences are updated at
        // once, so a getAppKey call right after sees the new value.
        editor.putString("appKey", appKey).apply();
    }

    /**
     * Save current Appodeal version to internal SharedPreferences
     *
     * @param activity Activity
     */
    public static void saveAppodealVersion(Activity activity) {
        SharedPreferences preferences = PreferencesManager.get(activity)
                .getPreferences();
        String versionCode = preferences.getString("appodealVersion", null);
        // The stored value is rewritten and the dex cache is cleared only on first run or when
        // Appodeal.getVersion() differs from it, so dex files cached by another SDK version are
        // dropped while an unchanged version costs only one read.
        if (versionCode == null || !versionCode.equals(Appodeal.getVersion())) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("appodealVersion", Appodeal.getVersion());
            editor.apply();
            DexUtils.clearCache(activity);
        }
    }

    public static String optStringOrDefault(JSONObject jsonObject, String key, String defaultValue) {
        // isNull is true both for an absent key and for an explicit JSON null, so both yield
        // defaultValue; otherwise optString turns non-string values into text, for example the
        // number 5 into "5".
        if (jsonObject == null || key == null || jsonObject.isNull(key)) {
            return defaultValue;
        }
        return jsonObject.optString(key, defaultValue);
    }

    public static void pingUrl(final String url) {
        // Fire-and-forget: the request runs on the shared network executor and its outcome is only
        // logged.
        sendGetRequest(url, AppExecutors.networkExecutor);
    }

    public static void sendGetRequest(String url, Executor executor) {
        // An empty url or a null executor makes the call a silent no-op; the Runnable sends one
        // GET through a connection wrapped by Firebase Performance instrumentation and reads only
        // the status code, never the body, logging and swallowing any error.
        if (!TextUtils.isEmpty(url) && executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                        // Only a 5 second connect timeout is set; the read timeout stays at the
                        // connection default.
                        connection.setConnectTimeout(5 * 1000);
                        connection.setInstanceFollowRedirects(true);
                        // Asks the server to close the connection after this response instead of
                        // keeping it alive.
                        connection.setRequestProperty("Connection", "close");
                        connection.setRequestMethod("GET");
                        // Reading the status code is what actually sends the request; the value
                        // itself is discarded.
                        connection.getResponseCode();
                    } catch (Exception e) {
                        Log.log(e);
                    } finally {
                        // The stream is closed first, and the nested finally disconnects even when
                        // getInputStream throws, as it does for error status codes.
                        if (connection != null) {
                            try {
                                connection.getInputStream().close();
                            } catch (Exception e2) {
                                Log.log(e2);
                            } finally {
                                connection.disconnect();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the same GET as sendGetRequest, but treats the callback as a failure signal: it runs
     * on the executor thread, not the main thread, whenever the final status is outside 200 to 299
     * or any exception occurs, and never on success.
     */
    public static void pingUrlWithCallback(final String url, Executor executor, final Runnable callback) {
        if (!TextUtils.isEmpty(url) && executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                        connection.setConnectTimeout(5 * 1000);
                        connection.setInstanceFollowRedirects(true);
                        connection.setRequestProperty("Connection", "close");
                        connection.setRequestMethod("GET");
                        // Redirects are followed, so the status checked is the final one. Example:
                        // 204 passes and no callback runs; 404 or 500 triggers it; a 3xx shows up
                        // only when the connection does not follow it, such as a switch between
                        // http and https.
                        if (connection.getResponseCode() >= 300 || connection.getResponseCode() < 200) {
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    } catch (Exception e) {
                        // The callback runs before logging and also covers failures before any
                        // response, such as a malformed url or a connect timeout.
                        if (callback != null) {
                            callback.run();
                        }
                        Log.log(e);
                    } finally {
                        if (connection != null) {
                            try {
                                connection.getInputStream().close();
                            } catch (Exception e2) {
                                Log.log(e2);
                            } finally {
                                connection.disconnect();
                            }
                        }
                    }
                }
            });
        }
    }

    public static void showDialog(final Context context, final String title, final String message) {
        // Nothing is shown or logged unless debug settings are enabled and the host app counts as
        // a debug build; the context must be able to host a window, such as an Activity, for the
        // dialog to appear.
        if (DebugSettings.isEnabled(context) && isDebugBuild(context)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context).setTitle(title)
                            .setMessage(message)
                            .setCancelable(true)
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .create()
                            .show();
                }
            });
            // Logged at once on the calling thread, before the posted dialog is actually shown on
            // the main thread.
            Log.log("SDK", "Show Dialog", message);
        }
    }

    public static void showToast(final Context context, final String message) {
        // Same gate as showDialog, but here the log call sits inside the posted Runnable, so it
        // happens on the main thread when the toast is shown.
        if (DebugSettings.isEnabled(context) && isDebugBuild(context)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    Log.log("SDK", "Show Toast", message);
                }
            });
        }
    }

    public static boolean launchUrlDirect(Context context, String url) {
        return launchUrl(context, url);
    }

    /**
     * The raw url is tried first; if no activity resolves it, the url is percent-decoded and
     * resolution is tried again, for example when its scheme separator was encoded. If both fail,
     * the intent is still started without a component, and ActivityNotFoundException from
     * startActivity is caught and returns false.
     */
    public static boolean launchUrl(Context context, String url) {
        try {
            Log.log("SDK", "Launch", String.format("url - %s", url), Log.LogLevel.verbose);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application context
            // rather than an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName marketComponentName = resolveMarketComponent(context, intent);
            if (marketComponentName != null) {
                intent.setComponent(marketComponentName);
            } else {
                // A malformed percent sequence makes decode throw IllegalArgumentException, which
                // the outer catch turns into false.
                String decodedUrl = URLDecoder.decode(url, "UTF-8");
                intent = new Intent("android.intent.action.VIEW", Uri.parse(decodedUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketComponentName = resolveMarketComponent(context, intent);
                if (marketComponentName != null) {
                    intent.setComponent(marketComponentName);
                } else {
                    Log.log("SDK", "Launch Error", String.format("component not found to handle intent: %s", decodedUrl));
                }
            }
            // True means only that startActivity did not throw, not that a market handler was the
            // one chosen.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.log(e);
            return false;
        }
    }

    /**
     * Attempt to resolve context for intent and check for external market applications
     *
     * @param context - Context
     * @param intent  - Intent with action and data
     * @return ComponentName that should be used to launch specific application
     * to handle action and data of provided Intent
     */
    public static ComponentName resolveMarketComponent(Context context, Intent intent) {
        // Among all activities able to handle the intent, one from package com.android.vending is
        // preferred; otherwise the first entry the PackageManager returned is used, and null means
        // nothing can handle it. Flag 0 means the query is not limited to activities in the
        // DEFAULT category.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, 0);
        if (!appList.isEmpty()) {
            boolean foundPackage = false;
            for (ResolveInfo resolveInfo : appList) {
                if (resolveInfo.activityInfo.packageName.equals("com.android.vending")) {
                    foundPackage = true;
                    return new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                }
            }
            if (!foundPackage) {
                return new ComponentName(appList.get(0).activityInfo.packageName, appList.get(0).activityInfo.name);
            }
        }
        return null;
    }

    public static boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static boolean openUrl(final Context context, String url, final Runnable callback) {
        // An empty url still posts the callback so callers waiting for it always get it, and
        // returns false.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                runOnMainThread(callback);
            }
            return false;
        }
        final String decodedUrl = decodeUrlIfNeeded(url);
        // With SdkState.followRedirects on and an http(s) url, redirects are resolved and the url
        // launched on the network executor, and the callback is posted afterwards; true is
        // returned at once, before the launch has happened or its result is known.
        if (SdkState.followRedirects && isHttpUrl(decodedUrl)) {
            AppExecutors.networkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AppodealUtils.launchUrlDirect(context, AppodealUtils.resolveRedirects(decodedUrl));
                    if (callback != null) {
                        AppodealUtils.runOnMainThread(callback);
                    }
                }
            });
            return true;
        }
        // On the direct path the callback is posted before launchUrl runs, and the method returns
        // launchUrl's own result.
        if (callback != null) {
            runOnMainThread(callback);
        }
        return launchUrl(context, decodedUrl);
    }

    /**
     * Tries to open the provided list of urls
     *
     * @param context     Context
     * @param storeUrlArr list of urls
     * @param callback    {@link Runnable} that will be executed on the UI thread.
     * @return the last url that was tried, or an empty string on error or an empty list
     */
    public static String tryOpenUrls(Context context, JSONArray storeUrlArr, Runnable callback) {
        // The loop stops at the first url for which openUrl returns true, and on the redirect path
        // that is always true for an http(s) url, so later entries are not tried. Each attempt
        // makes openUrl post the callback, so several failing urls post it several times. The
        // return value is the last url tried, even if none opened.
        String storeUrl = "";
        boolean isOpened = false;
        try {
            if (storeUrlArr == null || storeUrlArr.length() == 0) {
                // An empty or null array still posts the callback once and returns the empty
                // string.
                runOnMainThread(callback);
                return "";
            }
            for (int i = 0; i < storeUrlArr.length() && !isOpened; i++) {
                storeUrl = storeUrlArr.getString(i);
                isOpened = openUrl(context, storeUrl, callback);
            }
        } catch (Exception e) {
            Log.log(e);
            runOnMainThread(callback);
            return "";
        }
        return storeUrl;
    }

    public static String decodeUrlIfNeeded(String url) {
        try {
            new URL(url);
            return url;
        } catch (MalformedURLException e) {
            try {
                return URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e2) {
                return url;
            }
        }
    }

    /**
     * Attempts to resolve redirects for url.
     *
     * @param url String url
     * @return the final url if redirects were followed, otherwise the given url
     */
    public static String resolveRedirects(String url) {
        return resolveRedirects(url, 0);
    }

    // After 20 redirects, as HttpURLConnection allows, a longer chain or a loop ends at the url
    // that would be requested next.
    private static String resolveRedirects(String url, int hops) {
        if (hops > 20) {
            return url;
        }
        HttpURLConnection connection = null;
        try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());
            // Automatic redirects are disabled so each Location header can be inspected and
            // followed by hand; the 500 ms connect and read timeouts keep each hop short, and a
            // timeout lands in the catch, which returns the url of that hop.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(500);
            connection.setReadTimeout(500);
            // Only 301, 302, 303, 305 and 307 are followed; any other status, including 200 and
            // 308, ends resolution at the url just requested.
            switch (connection.getResponseCode()) {
                case 301:
                case 302:
                case 303:
                case 305:
                case 307:
                    String redirectUrl = connection.getHeaderField("Location");
                    // A redirect status without a Location header ends resolution at the current
                    // url.
                    if (redirectUrl == null) {
                        return requestUrl.toString();
                    }
                    // An absolute http(s) Location is requested recursively; a Location with no
                    // scheme is resolved against the current url, so "/next" keeps the scheme and
                    // host and replaces the path; any other scheme, such as an app store link, is
                    // returned without a request so the launcher can handle it.
                    if (isHttpUrl(redirectUrl)) {
                        return resolveRedirects(connection.getHeaderField("Location"), hops + 1);
                    } else if (new URI(redirectUrl).getScheme() == null) {
                        // relative redirect, resolved against the requested url
                        try {
                            String resolvedRelativeRedirect = new URL(requestUrl, redirectUrl).toString();
                            // A relative Location that resolves to blank text gives back the raw
                            // Location instead of following it.
                            if (resolvedRelativeRedirect.trim().length() <= 0) {
                                return redirectUrl;
                            }
                            return resolveRedirects(resolvedRelativeRedirect, hops + 1);
                        } catch (Exception e) {
                            Log.log(e);
                            return redirectUrl;
                        }
                    } else {
                        return redirectUrl;
                    }
                default:
                    return requestUrl.toString();
            }
        } catch (Exception e2) {
            Log.log(e2);
            return url;
        } finally {
            // Cleanup runs only after any recursive call has returned, closing the stream and
            // always disconnecting through the nested finally.
            if (connection != null) {
                try {
                    connection.getInputStream().close();
                } catch (Exception e3) {
                    Log.log(e3);
                } finally {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Returns the tracked top activity, or the activity stored in {@link Appodeal}
     *
     * @return activity context
     */
    public static Activity getCurrentActivity() {
        // The tracked top activity wins; otherwise the activity stored in Appodeal is returned,
        // which may be null.
        Activity activity = ActivityTracker.getTopActivity();
        if (activity != null) {
            return activity;
        }
        return Appodeal.activity;
    }

    /**
     * Creates or returns existing UUID
     *
     * @param context - Context
     * @return String uuid
     */
    public static String getOrCreateUuid(Context context) {
        SharedPreferences preferences = PreferencesManager.get(context).getPreferences();
        String uuid = null;
        // A missing key or a stored null both lead to a new random UUID, which is persisted with
        // apply, so later calls return the same value.
        if (preferences.contains("uuid")) {
            uuid = preferences.getString("uuid", null);
        }
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uuid", uuid);
            editor.apply();
        }
        return uuid;
    }

    /**
     * Bits are tested in a fixed order and their labels joined with ", ": 1 Interstitial, 2 Video,
     * 128 Rewarded video, any bit of 3164 Banner, 256 MREC, 512 NativeAd. Example: 3 gives
     * "Interstitial, Video", and 260 (256 + 4, where 4 & 3164 is non-zero) gives "Banner, MREC".
     * Other bits are ignored and 0 gives "".
     */
    public static String adTypeNames(int adType) {
        StringBuilder stringBuilder = new StringBuilder();
        if ((adType & 1) > 0) {
            stringBuilder.append("Interstitial");
        }
        if ((adType & 2) > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("Video");
        }
        if ((adType & 128) > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("Rewarded video");
        }
        if ((adType & 3164) > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("Banner");
        }
        if ((adType & 256) > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("MREC");
        }
        if ((adType & 512) > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("NativeAd");
        }
        return stringBuilder.toString();
    }

    /**
     * Everything runs through reflection, so a missing class or a changed signature reads as false
     * rather than failing. The full GoogleApiAvailability is tried first and the Light variant
     * second; a result of 0, which is ConnectionResult.SUCCESS, means available. A null
     * getInstance returns false at once without trying the Light variant, while a non-Integer
     * result or a Throwable falls through to it.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            if (hasClasses("com.google.android.gms.common.GoogleApiAvailability")) {
                // A null instance makes invokeMethod call the static getInstance, and no Pair
                // arguments means the no-argument overload is matched.
                Object googleApiAvailability = invokeMethod(null, GoogleApiAvailability.class, "getInstance");
                if (googleApiAvailability == null) {
                    return false;
                }
                // The Pair gives both the parameter type used to find the method and the argument
                // value passed to it.
                Object connectionResult = invokeInstanceMethod(googleApiAvailability, "isGooglePlayServicesAvailable", new Pair<Class, Object>(Context.class, context));
                if (connectionResult instanceof Integer) {
                    return ((Integer) connectionResult).intValue() == 0;
                }
            }
        } catch (Throwable t) {
            Log.log(t);
        }
        try {
            if (hasClasses("com.google.android.gms.common.GoogleApiAvailabilityLight")) {
                Object googleApiAvailabilityLight = invokeMethod(null, GoogleApiAvailabilityLight.class, "getInstance");
                if (googleApiAvailabilityLight == null) {
                    return false;
                }
                Object connectionResult = invokeInstanceMethod(googleApiAvailabilityLight, "isGooglePlayServicesAvailable", new Pair<Class, Object>(Context.class, context));
                if (connectionResult instanceof Integer) {
                    return ((Integer) connectionResult).intValue() == 0;
                }
            }
        } catch (Throwable t2) {
            Log.log(t2);
        }
        return false;
    }

    /**
     * The version comes from the GOOGLE_PLAY_SERVICES_VERSION_CODE constant when the Light class
     * exists and the field holds a value; otherwise it is read from the app manifest meta-data. A
     * missing field throws from getStaticFieldValue and, like a non-Integer value failing the
     * cast, skips the fallback and leaves "not-found".
     */
    public static String getPlayServicesVersion(Context context) {
        String version = "not-found";
        try {
            int serviceVersionCode = -1;
            if (hasClasses("com.google.android.gms.common.GoogleApiAvailabilityLight")) {
                Object code = getStaticFieldValue(GoogleApiAvailabilityLight.class, "GOOGLE_PLAY_SERVICES_VERSION_CODE");
                if (code != null) {
                    serviceVersionCode = (Integer) code;
                }
            }
            if (serviceVersionCode == -1) {
                // A missing meta-data entry reads as 0 and gives "0". A missing metaData bundle
                // throws and leaves "not-found".
                serviceVersionCode = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData
                        .getInt("com.google.android.gms.version");
            }
            version = String.valueOf(serviceVersionCode);
        } catch (Throwable t) {
            Log.log(t);
        }
        return version;
    }

    public static boolean isCleartextAllowed() {
        // Below API 23 the NetworkSecurityPolicy API does not exist, so cleartext counts as
        // allowed; from API 23 the app's network security policy decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    @Deprecated
    public static UserData getUserData(Context context) {
        // The context is ignored; the data comes from the static UserDataStore.
        return UserDataStore.getUserData();
    }

    public static void runOnMainThread(Runnable runnable) {
        // Always posts, even from the main thread, so the Runnable runs on a later loop pass,
        // never inline.
        mainHandler.post(runnable);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        // The delay is counted by the main Handler in uptime milliseconds, from the moment of
        // posting.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Builds session and event statistics JSON object.
     *
     * @return session log {@link JSONObject}
     */
    public static JSONObject buildStatsJson(Context context) {
        // A new object is built on each call: session identity and uptimes first, then per-session
        // counts and event lists from EventsTracker, then all-time totals, which need the context.
        // A JSONException stops filling and returns whatever was added so far.
        JSONObject sessionData = new JSONObject();
        try {
            SessionManager session = Appodeal.getSession();
            sessionData.put("session_id", session.getSessionId())
                    .put("session_uptime", session.getSessionUptime())
                    .put("session_uptime_m", session.getSessionUptimeMillis())
                    .put("app_uptime", session.getAppUptime(context))
                    .put("app_uptime_m", session.getAppUptimeMillis(context))
                    .put("sdk", "2.10.2");

            EventsTracker tracker = EventsTracker.get();
            sessionData.put("imp_count", tracker.getEventCount(EventsTracker.EventType.Impression))
                    .put("click_count", tracker.getEventCount(EventsTracker.EventType.Click))
                    .put("finish_count", tracker.getEventCount(EventsTracker.EventType.Finish))
                    .put("imp", tracker.getEvents(EventsTracker.EventType.Impression))
                    .put("click", tracker.getEvents(EventsTracker.EventType.Click))
                    .put("finish", tracker.getEvents(EventsTracker.EventType.Finish))
                    .put("timp", tracker.getTotalEventCount(context, EventsTracker.EventType.Impression))
                    .put("tclick", tracker.getTotalEventCount(context, EventsTracker.EventType.Click))
                    .put("tfinish", tracker.getTotalEventCount(context, EventsTracker.EventType.Finish));

            // Every key of SdkState.extraSessionData is copied in last, so a key with the same
            // name as a built-in field replaces that field's value.
            JSONObject debugInfo = SdkState.extraSessionData;
            if (debugInfo != null) {
                for (Iterator<String> it = debugInfo.keys(); it.hasNext(); ) {
                    String key = it.next();
                    sessionData.put(key, SdkState.extraSessionData.get(key));
                }
            }
        } catch (JSONException e) {
        }
        return sessionData;
    }

    /**
     * Closes the given Closeable and logs any exception that occurs.
     *
     * @param closeable to close
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored, and a close failure is only logged, so cleanup code in
        // finally blocks never throws from here.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.log(e);
            }
        }
    }

    public static void flushQuietly(Flushable flushable) {
        // Mirrors closeQuietly: null is ignored and any flush failure is logged and swallowed.
        if (flushable != null) {
            try {
                flushable.flush();
            } catch (Exception e) {
                Log.log(e);
            }
        }
    }

    public static void deleteRecursively(File fileOrDirectory) {
        // Children are deleted first because File.delete fails on a non-empty directory; the
        // result of each delete is ignored, so a partial failure is silent.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }

    public static File getExternalDir(Context context, String name) {
        // Builds the subfolder name under the app's external files directory, creating it when
        // missing; null when external storage is unavailable or mkdirs fails.
        File f = context.getExternalFilesDir(null);
        if (f != null) {
            File targetDir = new File(f.getPath() + "/" + name + "/");
            if (targetDir.exists() || targetDir.mkdirs()) {
                return targetDir;
            }
            return null;
        }
        return null;
    }

    public static byte[] sha224(byte[] data) {
        return digest("SHA-224", data);
    }

    public static byte[] md5(byte[] data) {
        return digest("MD5", data);
    }

    public static String hashFileName(String data) {
        // The MD5 bytes of the string in the platform default charset are read as a signed
        // BigInteger, made non-negative with abs and printed in base 36, giving a name of digits
        // and lowercase letters; the same input always yields the same name, so saveVideoFrame
        // overwrites the cover of an earlier run for the same uri.
        return new BigInteger(md5(data.getBytes())).abs().toString(36);
    }

    /**
     * Checks if current application has debug mode enabled
     */
    public static boolean isDebugBuild(Context context) {
        try {
            // Reads DEBUG from BuildConfig in the app's package; a field that exists but is not a
            // Boolean counts as a debug build. If the class or field is missing,
            // getStaticFieldValue throws and the application flags decide instead.
            Object field = getStaticFieldValue(Class.forName(context.getPackageName() + ".BuildConfig"), "DEBUG");
            return field instanceof Boolean ? (Boolean) field : true;
        } catch (Throwable th) {
            try {
                // Without BuildConfig, the FLAG_DEBUGGABLE bit of the application flags decides. If
                // that also fails, the answer is true.
                return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (Throwable th2) {
                Log.log(th2);
                return true;
            }
        }
    }

    public static boolean isViewInRect(Rect drawRect, View view) {
        // Rect.contains(Rect) is true only when the whole view rectangle lies inside drawRect;
        // both rectangles must be in window coordinates, and an empty drawRect contains nothing.
        return drawRect.contains(getViewRectInWindow(view));
    }

    public static Rect getViewRectInWindow(View view) {
        int[] windowLocation = new int[2];
        // The top-left corner comes from getLocationInWindow and the size from the current layout,
        // so a view not yet laid out gives an empty rectangle at its location.
        view.getLocationInWindow(windowLocation);
        return new Rect(windowLocation[0], windowLocation[1], windowLocation[0] + view.getWidth(), windowLocation[1] + view.getHeight());
    }

    public static boolean isTransparent(View view) {
        // Only an alpha of exactly 0 counts; a partly transparent view, or one under a transparent
        // parent, reports false.
        return view.getAlpha() == 0.0f;
    }

    public static void removeFromParent(View view) {
        // A parent that is not a ViewGroup, such as the root of a window, is left alone.
        if (view.getParent() != null && (view.getParent() instanceof ViewGroup)) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static boolean isWindowActive(Activity activity) {
        // True only when the activity and its window exist, the window is active, and the decor
        // view is attached with a window token; a null activity gives false.
        return (activity == null || activity.getWindow() == null || !activity.getWindow().isActive() || activity.getWindow().getDecorView().getWindowToken() == null) ? false : true;
    }

    public static boolean isMultiDexPresent() {
        // Either the support library or the AndroidX MultiDex class is enough.
        return hasClasses("android.support.multidex.MultiDex") || hasClasses("androidx.multidex.MultiDex");
    }

    public static boolean canUseStorage(Context context) {
        // Before API 19 writing to external storage needs the permission checked by
        // PermissionsHelper; from API 19 app-specific directories need none. In both cases
        // StorageSettings must also allow storage.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || PermissionsHelper.canWriteExternalStorage(context)) && StorageSettings.isStorageEnabled();
    }

    public static Object getFieldValue(Object classInstance, String fieldName) throws Exception {
        // Searches declared fields of any visibility from the runtime class up through at most 10
        // classes in the hierarchy. Null is returned when the field is not found in that range,
        // the hierarchy ends, or access is denied, and the same null comes back for a field that
        // really holds null. A null instance throws at getClass.
        Class<?> clazz = classInstance.getClass();
        int maxDepth = 10;
        while (maxDepth > 0) {
            if (clazz == null) {
                return null;
            }
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(classInstance);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
                maxDepth--;
            } catch (IllegalAccessException e2) {
                return null;
            }
        }
        return null;
    }

    public static Object getStaticFieldValue(Class<?> clazz, String fieldName) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        // Looks only at fields declared by clazz itself, with no superclass search, and lets
        // NoSuchFieldException reach the caller; isDebugBuild and getPlayServicesVersion rely on
        // catching it.
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        if (field.isAccessible()) {
            return field.get(null);
        }
        return null;
    }

    public static void setFieldValue(Object classInstance, String fieldName, Object value) throws Exception {
        // Same walk as getFieldValue, up to 10 classes; when the field is not found or cannot be
        // written, the method returns without any error, so callers cannot tell whether the value
        // was set.
        Class<?> clazz = classInstance.getClass();
        int maxDepth = 10;
        while (maxDepth > 0) {
            if (clazz == null) {
                return;
            }
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(classInstance, value);
                return;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
                maxDepth--;
            } catch (IllegalAccessException e2) {
                return;
            }
        }
    }

    @SafeVarargs
    public static Object invokeInstanceMethod(Object classInstance, String methodName, Pair<Class, Object>... args) throws Exception {
        // Uses the runtime class of the instance, and invokeMethod walks upward from it, so a
        // method declared only in a superclass is still found.
        return invokeMethod(classInstance, classInstance.getClass(), methodName, args);
    }

    @SafeVarargs
    public static Object invokeMethod(Object classInstance, Class<?> clazz, String methodName, Pair<Class, Object>... args) throws Exception {
        Class<?>[] argsClasses = null;
        Object[] argsValues = null;
        if (args != null) {
            argsClasses = new Class[args.length];
            argsValues = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                argsClasses[i] = args[i].first;
                argsValues[i] = args[i].second;
            }
        }
        int maxDepth = 10;
        while (maxDepth > 0 && clazz != null) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, argsClasses);
                method.setAccessible(true);
                return method.invoke(classInstance, argsValues);
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
                maxDepth--;
            } catch (IllegalAccessException e2) {
                return null;
            } catch (InvocationTargetException e3) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads line by line and joins the lines with '\n', then drops the final newline this adds, so
     * "a\r\nb\n" comes back as "a\nb". Text is decoded with the platform default charset,
     * available() only sizes the initial buffer, and closing the reader also closes in. An
     * Exception gives null, while an Error is rethrown after the reader is closed.
     */
    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        try {
            StringBuilder response = new StringBuilder(in.available());
            reader = new BufferedReader(new InputStreamReader(in));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                response.append(line).append('\n');
            }
            if (response.length() > 0) {
                response.setLength(response.length() - 1);
            }
            String responseString = response.toString();
            try {
                reader.close();
                return responseString;
            } catch (Exception e) {
                Log.log(e);
                return responseString;
            }
        } catch (Exception e2) {
            Log.log(e2);
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e3) {
                    Log.log(e3);
                }
            }
            return null;
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e4) {
                    Log.log(e4);
                }
            }
            throw th;
        }
    }

    public static void logWaterfall(AdType adType, Waterfall.Result result) {
        logWaterfallDump(adType.getDisplayName(), result.getPrecacheResults(), result.getRequestResults());
    }

    public static void logWaterfallDump(String type, List<JSONObject> precacheResult, List<JSONObject> requestResult) {
        // Skipped entirely when the log level is none.
        if (Appodeal.getLogLevel() != Log.LogLevel.none) {
            StringBuilder dump = new StringBuilder();
            dump.append(String.format("%s waterfall:", toCamelCase(type)));
            // The precache section appears only when its list is non-empty and puts all entries on
            // one line, while the Ads section is always present and shows "Empty" when there is
            // nothing to list.
            if (precacheResult != null && !precacheResult.isEmpty()) {
                List<JSONObject> precacheWaterfall = new ArrayList<>(precacheResult);
                dump.append("\n  Precache:");
                dump.append("\n    ");
                for (JSONObject precache : precacheWaterfall) {
                    String precacheResultString;
                    if (precache.has("name")) {
                        // Entries with a name read "Name (Status), eCPM: 1.50; " and those without
                        // read "Status, eCPM: 1.50; "; the English locale keeps a dot as the
                        // decimal separator, and a missing ecpm prints 0.00.
                        precacheResultString = String.format(Locale.ENGLISH, "%s (%s), eCPM: %.2f; ", toCamelCase(precache.optString("name")), toCamelCase(precache.optString("status")), precache.optDouble("ecpm", 0.0d));
                    } else {
                        precacheResultString = String.format(Locale.ENGLISH, "%s, eCPM: %.2f; ", toCamelCase(precache.optString("status")), precache.optDouble("ecpm", 0.0d));
                    }
                    dump.append(precacheResultString);
                }
            }
            if (requestResult == null || requestResult.isEmpty()) {
                dump.append("\n  Ads: Empty");
            } else {
                List<JSONObject> waterfall = new ArrayList<>(requestResult);
                dump.append("\n  Ads:");
                // Starting at 100 forces a new line before the first entry; a new line is then
                // opened once the characters on the current line reach 100, so lines wrap only
                // after an entry and may run past 100.
                int dumpLength = 100;
                for (JSONObject resultJson : waterfall) {
                    if (dumpLength >= 100) {
                        dump.append("\n    ");
                        dumpLength = 0;
                    }

                    String data;
                    if (resultJson.has("name")) {
                        data = String.format(Locale.ENGLISH, "%s (%s), eCPM: %.2f; ", toCamelCase(resultJson.optString("name")), toCamelCase(resultJson.optString("status")), resultJson.optDouble("ecpm", 0.0d));
                    } else {
                        data = String.format(Locale.ENGLISH, "%s, eCPM: %.2f; ", toCamelCase(resultJson.optString("status")), resultJson.optDouble("ecpm", 0.0d));
                    }
                    dump.append(data);
                    dumpLength += data.length();
                }
            }
            Log.log("SDK", "Dump", dump.toString());
        }
    }

    public static String getWaterfallUrl(String code) {
        // Each code and its "debug_" variant map to the same endpoint; any other code, including
        // every rewarded one, falls to the default endpoint.
        switch (code) {
            case "banner_mrec":
            case "debug_mrec":
                return "http://waterfall.example/android_waterfall_mrec";
            case "banner":
            case "debug":
                return "http://waterfall.example/android_waterfall_interstitial";
            case "debug_video":
            case "video":
                return "http://waterfall.example/android_waterfall_video";
            case "native":
            case "debug_native":
                return "http://waterfall.example/android_waterfall_native";
            case "banner_320":
            case "debug_banner_320":
                return "http://waterfall.example/android_waterfall_banner";
            default:
                return "http://waterfall.example/android_waterfall_rewarded_video";
        }
    }

    /**
     * Each underscore and the character after it become that character in uppercase, then the
     * first character is uppercased: "no_fill" becomes "NoFill" and "status" becomes "Status"; a
     * trailing underscore has no character to match and stays, so "a_" becomes "A_".
     */
    public static String toCamelCase(String string) {
        if (string == null || string.isEmpty()) {
            return "";
        }
        StringBuffer result = new StringBuffer(string.length());
        Matcher matcher = Pattern.compile("_(.)").matcher(string);
        while (matcher.find()) {
            matcher.appendReplacement(result, matcher.group(1).toUpperCase(Locale.ENGLISH));
        }
        matcher.appendTail(result);
        result.setCharAt(0, Character.toUpperCase(string.charAt(0)));
        return result.toString();
    }

    public static String toHex(byte[] data) {
        // Each byte becomes two lowercase hex characters, high nibble first; masking with 15 after
        // the shift removes sign extension. Example: byte 0xA5 is -91, -91 >> 4 is -6 and -6 & 15
        // is 10, giving 'a', and -91 & 15 is 5, giving "a5".
        char[] hex = new char[(data.length * 2)];
        for (int i = 0; i < data.length; i++) {
            hex[i * 2] = hexDigits[(data[i] >> 4) & 15];
            hex[(i * 2) + 1] = hexDigits[data[i] & 15];
        }
        return new String(hex);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        // The rotated copy is filtered, and its size grows to hold the rotated bounds for angles
        // that are not multiples of 90 degrees.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } finally {
            // The input bitmap is recycled in every case, even when createBitmap throws, so
            // callers must use only the returned bitmap.
            bitmap.recycle();
        }
    }

    public static BitmapDrawable decodeBase64Drawable(Context context, String base64Image, boolean tileMode, int alpha) {
        return decodeBase64Drawable(context, base64Image, tileMode, alpha, 0.0f);
    }

    public static BitmapDrawable decodeBase64Drawable(Context context, String base64Image, boolean tileMode, int alpha, float rotationAngle) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null for bytes that are not an image; rotation is applied only for a non-zero
        // angle.
        byte[] data = Base64.decode(base64Image, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (rotationAngle != 0.0f) {
            bitmap = rotateBitmap(bitmap, rotationAngle);
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        if (tileMode) {
            // Mirror tiling on both axes lets a small image fill a larger area without visible
            // seams.
            drawable.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        }
        // An alpha of 0 or less leaves the drawable's default alpha, so 0 means unchanged rather
        // than invisible.
        if (alpha > 0) {
            drawable.setAlpha(alpha);
        }
        return drawable;
    }

    /**
     * Grabs the sync frame closest to the end of the video, using its duration in microseconds as
     * read from metadata, and saves it as a JPEG at quality 100 in the external subfolder named
     * videoTag, with a file name hashed from the uri. It returns the absolute path, or null when
     * no frame was found or saving failed; the retriever uses Appodeal.applicationContext while
     * the folder comes from Appodeal.activity.
     */
    public static String saveVideoFrame(Uri theVideoUri, String videoTag) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap coverFrame;
        try {
            retriever.setDataSource(Appodeal.applicationContext, theVideoUri);
            // A missing duration makes parseLong throw out of this method, as this try has no catch.
            coverFrame = retriever.getFrameAtTime(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            try {
                // The catch exists because release declares IOException; a release failure is only
                // logged and does not hide the frame already read.
                retriever.release();
            } catch (IOException e) {
                Log.log(e);
            }
        }
        if (coverFrame != null) {
            FileOutputStream coverStream = null;
            try {
                File coverFile = new File(getExternalDir(Appodeal.activity, videoTag), hashFileName(theVideoUri.toString()));
                coverStream = new FileOutputStream(coverFile);
                coverFrame.compress(Bitmap.CompressFormat.JPEG, 100, coverStream);
                return coverFile.getAbsolutePath();
            } catch (Exception e) {
                Log.log(e);
                return null;
            } finally {
                // Flushes and then closes the stream; both helpers accept null, which covers the
                // case where the FileOutputStream could not be created.
                flushQuietly(coverStream);
                closeQuietly(coverStream);
            }
        }
        return null;
    }

    public static boolean hasApacheLegacy() {
        // Any cached answer, true or false, is returned without querying the PackageManager again.
        if (apacheLegacyFlag != null) {
            return apacheLegacyFlag;
        }
        try {
            Context context = Appodeal.activity;
            // GET_SHARED_LIBRARY_FILES fills sharedLibraryFiles.
            String[] libraries = context.getPackageManager().getPackageInfo(Appodeal.activity.getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES).applicationInfo.sharedLibraryFiles;
            if (libraries != null) {
                for (String library : libraries) {
                    // The two framework jar paths are compared case-insensitively with each entry
                    // in the app's shared library files, and the first match caches true.
                    if (library.equalsIgnoreCase("/system/framework/org.apache.http.legacy.boot.jar") || library.equalsIgnoreCase("/system/framework/org.apache.http.legacy.jar")) {
                        apacheLegacyFlag = Boolean.valueOf(true);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, for example a null Appodeal.activity, is logged and falls through to
            // caching false, so later calls keep returning false without retrying.
            Log.log(e);
        }
        apacheLegacyFlag = Boolean.valueOf(false);
        return false;
    }

}
