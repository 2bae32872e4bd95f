/*
 * Holds the assets of one native ad in a single mutable object: string text assets keyed by name,
 * views, images, a video controller, attribution, extras, custom assets and three web views, with
 * every accessor but getFirstImage synchronized on the instance. Static factories read an app
 * install, content or unified source mapper through its remote calls, wrap any video controller,
 * unwrap wrapped views and store the results. A RemoteException during reading is logged and the
 * factory returns null. destroy() tears down the web views and clears most references, after which
 * most getters read back null or empty maps.
 */
package ads.nativemapper;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import androidx.collection.SimpleArrayMap;

import com.google.android.gms.internal.ads.VideoController;
import com.google.android.gms.internal.ads.NativeAdExtraItem;

import java.util.Collections;
import java.util.List;

/**
 * A new instance starts with empty asset maps, an empty extraItems list, adType 0 and zero star
 * rating and aspect ratio until a factory or setter fills them.
 */
public final class NativeAdMapper {
    public NativeAdExtraItem extraItem;
    public View customView;
    public String customText;
    /**
     * One of three web view slots; destroy() calls destroy() on each non-null slot and then nulls
     * it, so a web view stored here is torn down along with this mapper.
     */
    public AdWebView primaryWebView;
    public AdWebView tertiaryWebView;
    public wrappers.WrappedObject secondaryWrapper;
    public Bundle extras;
    /**
     * create() stores whatever it is given. The content and app install asset factories pass 0.0F,
     * and fromContentAdMapper/fromAppInstallAdMapper never set it, so it stays 0.
     */
    public float aspectRatio;
    public wrappers.WrappedObject primaryWrapper;
    public View primaryView;
    public com.google.android.gms.internal.ads.NativeAdImage icon;
    public VideoController controller;
    public AdWebView secondaryWebView;
    public View secondaryView;
    // 6 = unified, 1 = content, 2 = app install
    public int adType;
    public com.google.android.gms.internal.ads.NativeAdImage logo;
    /**
     * Raw list as delivered by the source mapper, so element types are not checked; getFirstImage
     * only converts element 0 when it is an IBinder.
     */
    public List<?> images;
    /**
     * fromContentAdMapper leaves this at 0.0, while assetsFromContentAdMapper passes -1.0 through
     * create().
     */
    public double starRating;
    public String extraText;
    public com.google.android.gms.internal.ads.NativeAdAttribution attribution;
    /**
     * Final and exposed live through getCustomAssets(); destroy() clears it in place so holders of
     * the reference see it empty.
     */
    public final SimpleArrayMap<String, com.google.android.gms.internal.ads.NativeAdAsset> customAssets = new SimpleArrayMap<>();
    /**
     * Keys written by this class are headline, body, call_to_action, store, price and advertiser;
     * a null value is never stored because setTextAsset removes the key instead.
     */
    public final SimpleArrayMap<String, String> textAssets = new SimpleArrayMap<>();
    /**
     * Starts as the shared immutable empty list; only setExtraItems replaces it, and destroy()
     * leaves it untouched.
     */
    public List<NativeAdExtraItem> extraItems = Collections.emptyList();

    /**
     * Builds a mapper with adType 6 from values already read. Every text argument goes through
     * setTextAsset, so a null argument leaves that key absent instead of storing null; for example
     * store null and price "1.99" gives getStore() null and getPrice() "1.99". The logo is never
     * set here.
     */
    public static NativeAdMapper create(VideoController controller,
            com.google.android.gms.internal.ads.NativeAdAttribution attribution, View view, String headline,
            List images, String body, Bundle bundle, String callToAction, View secondaryView,
            wrappers.WrappedObject wrapped, String store, String price,
            double starRating, com.google.android.gms.internal.ads.NativeAdImage icon, String advertiser, float aspectRatio) {
        NativeAdMapper mapper = new NativeAdMapper();
        mapper.adType = 6;
        mapper.controller = controller;
        mapper.attribution = attribution;
        mapper.primaryView = view;
        mapper.setTextAsset("headline", headline);
        mapper.images = images;
        mapper.setTextAsset("body", body);
        mapper.extras = bundle;
        mapper.setTextAsset("call_to_action", callToAction);
        mapper.secondaryView = secondaryView;
        mapper.primaryWrapper = wrapped;
        mapper.setTextAsset("store", store);
        mapper.setTextAsset("price", price);
        mapper.starRating = starRating;
        mapper.icon = icon;
        mapper.setTextAsset("advertiser", advertiser);
        mapper.setAspectRatio(aspectRatio);
        return mapper;
    }

    /**
     * All assets are read first and the mapper is built afterwards, so a RemoteException from any
     * read returns null before a half-filled object exists. The result has adType 1 and a logo,
     * but no store, price, icon, star rating or aspect ratio.
     */
    public static NativeAdMapper fromContentAdMapper(com.google.android.gms.internal.ads.ContentAdMapper contentAdMapper) {
        try {
            // Passing null as the second argument wraps the controller without a unified mapper; a
            // null controller yields null.
            com.google.android.gms.internal.ads.VideoControllerWrapper controller = wrapController(contentAdMapper.getVideoController(),
                    null);
            com.google.android.gms.internal.ads.NativeAdAttribution attribution = contentAdMapper.getAttribution();
            // A null wrapper gives a null view; a wrapped object that is not a View makes the cast
            // throw ClassCastException, which the catch below does not handle.
            View view = (View) unwrap(contentAdMapper.zzr());
            String headline = contentAdMapper.zze();
            List list = contentAdMapper.zzf();
            String body = contentAdMapper.zzg();
            Bundle bundle = contentAdMapper.getExtras();
            String callToAction = contentAdMapper.zzi();
            View secondaryView = (View) unwrap(contentAdMapper.zzu());
            wrappers.WrappedObject wrapped = contentAdMapper.zzv();
            String advertiser = contentAdMapper.zzj();
            com.google.android.gms.internal.ads.NativeAdImage logo = contentAdMapper.zzh();
            NativeAdMapper mapper = new NativeAdMapper();
            mapper.adType = 1;
            mapper.controller = controller;
            mapper.attribution = attribution;
            mapper.primaryView = view;
            mapper.setTextAsset("headline", headline);
            mapper.images = list;
            mapper.setTextAsset("body", body);
            mapper.extras = bundle;
            mapper.setTextAsset("call_to_action", callToAction);
            mapper.secondaryView = secondaryView;
            mapper.primaryWrapper = wrapped;
            mapper.setTextAsset("advertiser", advertiser);
            mapper.logo = logo;
            return mapper;
        } catch (RemoteException e) {
            AdLog.zzj("Failed to get native ad from content ad mapper", e);
            return null;
        }
    }

    /**
     * Arguments are evaluated left to right, so the source mapper's reads run in that order and a
     * failing read aborts before create() runs. This is the only factory that hands the source
     * mapper itself to wrapController.
     */
    public static NativeAdMapper assetsFromUnifiedAdMapper(com.google.android.gms.internal.ads.UnifiedNativeAdMapper unifiedAdMapper) {
        try {
            return create(wrapController(unifiedAdMapper.zzn(), unifiedAdMapper), unifiedAdMapper.zzo(),
                    (View) unwrap(unifiedAdMapper.zzp()), unifiedAdMapper.zze(), unifiedAdMapper.zzf(),
                    unifiedAdMapper.zzg(), unifiedAdMapper.zzs(), unifiedAdMapper.zzi(),
                    (View) unwrap(unifiedAdMapper.zzq()), unifiedAdMapper.zzr(), unifiedAdMapper.zzl(),
                    unifiedAdMapper.zzm(), unifiedAdMapper.zzk(), unifiedAdMapper.zzh(), unifiedAdMapper.zzj(),
                    unifiedAdMapper.zzz());
        } catch (RemoteException e) {
            AdLog.zzj("Failed to get native ad assets from unified ad mapper", e);
            return null;
        }
    }

    /**
     * Returns null for a null controller so callers need no separate check; otherwise the wrapper
     * is built with the given unified mapper, which may be null.
     */
    public static com.google.android.gms.internal.ads.VideoControllerWrapper wrapController(VideoController controller,
            com.google.android.gms.internal.ads.UnifiedNativeAdMapper unifiedAdMapper) {
        if (controller == null) {
            return null;
        }
        return new com.google.android.gms.internal.ads.VideoControllerWrapper(controller, unifiedAdMapper);
    }

    /**
     * Same read-everything-then-build order as fromContentAdMapper. The result has adType 2 and
     * carries store, price, star rating and icon, but no logo, advertiser or aspect ratio.
     */
    public static NativeAdMapper fromAppInstallAdMapper(com.google.android.gms.internal.ads.AppInstallAdMapper appInstallAdMapper) {
        try {
            com.google.android.gms.internal.ads.VideoControllerWrapper controller = wrapController(appInstallAdMapper.getVideoController(),
                    null);
            com.google.android.gms.internal.ads.NativeAdAttribution attribution = appInstallAdMapper.getAttribution();
            View view = (View) unwrap(appInstallAdMapper.zzu());
            String headline = appInstallAdMapper.zze();
            List list = appInstallAdMapper.zzf();
            String body = appInstallAdMapper.zzg();
            Bundle bundle = appInstallAdMapper.getExtras();
            String callToAction = appInstallAdMapper.zzi();
            View secondaryView = (View) unwrap(appInstallAdMapper.getSecondaryView());
            wrappers.WrappedObject wrapped = appInstallAdMapper.getPrimaryWrapper();
            String store = appInstallAdMapper.zzk();
            String price = appInstallAdMapper.zzl();
            double starRating = appInstallAdMapper.getStarRating();
            com.google.android.gms.internal.ads.NativeAdImage icon = appInstallAdMapper.zzh();
            NativeAdMapper mapper = new NativeAdMapper();
            mapper.adType = 2;
            mapper.controller = controller;
            mapper.attribution = attribution;
            mapper.primaryView = view;
            mapper.setTextAsset("headline", headline);
            mapper.images = list;
            mapper.setTextAsset("body", body);
            mapper.extras = bundle;
            mapper.setTextAsset("call_to_action", callToAction);
            mapper.secondaryView = secondaryView;
            mapper.primaryWrapper = wrapped;
            mapper.setTextAsset("store", store);
            mapper.setTextAsset("price", price);
            mapper.starRating = starRating;
            mapper.icon = icon;
            return mapper;
        } catch (RemoteException e) {
            AdLog.zzj("Failed to get native ad from app install ad mapper", e);
            return null;
        }
    }

    /**
     * The result type is chosen by the caller and the cast happens at the call site; a null
     * wrapper returns null without calling Wrappers.unwrap.
     */
    public static <T> T unwrap(wrappers.WrappedObject wrapped) {
        if (wrapped == null) {
            return null;
        }
        return wrappers.Wrappers.unwrap(wrapped);
    }

    /**
     * Because this goes through create(), the result has adType 6, not 1. Store and price are
     * passed as null, so those keys stay absent; star rating is -1.0 and aspect ratio 0.0F. The
     * content mapper's zzh() result lands in the icon slot, whereas fromContentAdMapper stores it
     * as logo.
     */
    public static NativeAdMapper assetsFromContentAdMapper(com.google.android.gms.internal.ads.ContentAdMapper contentAdMapper) {
        try {
            return create(wrapController(contentAdMapper.getVideoController(), null),
                    contentAdMapper.getAttribution(), (View) unwrap(contentAdMapper.zzr()),
                    contentAdMapper.zze(), contentAdMapper.zzf(), contentAdMapper.zzg(),
                    contentAdMapper.getExtras(), contentAdMapper.zzi(),
                    (View) unwrap(contentAdMapper.zzu()), contentAdMapper.zzv(), null,
                    null, -1.0, contentAdMapper.zzh(), contentAdMapper.zzj(), 0.0F);
        } catch (RemoteException e) {
            AdLog.zzj("Failed to get native ad assets from content ad mapper", e);
            return null;
        }
    }

    /**
     * Also yields adType 6. Advertiser is passed as null, so getAdvertiser() returns null, and the
     * aspect ratio is 0.0F.
     */
    public static NativeAdMapper assetsFromAppInstallAdMapper(com.google.android.gms.internal.ads.AppInstallAdMapper appInstallAdMapper) {
        try {
            return create(wrapController(appInstallAdMapper.getVideoController(), null),
                    appInstallAdMapper.getAttribution(), (View) unwrap(appInstallAdMapper.zzu()),
                    appInstallAdMapper.zze(), appInstallAdMapper.zzf(), appInstallAdMapper.zzg(),
                    appInstallAdMapper.getExtras(), appInstallAdMapper.zzi(),
                    (View) unwrap(appInstallAdMapper.getSecondaryView()),
                    appInstallAdMapper.getPrimaryWrapper(), appInstallAdMapper.zzk(),
                    appInstallAdMapper.zzl(), appInstallAdMapper.getStarRating(),
                    appInstallAdMapper.zzh(), null, 0.0F);
        } catch (RemoteException e) {
            AdLog.zzj("Failed to get native ad assets from app install ad mapper", e);
            return null;
        }
    }

    public final synchronized String getCallToAction() {
        return getTextAsset("call_to_action");
    }

    /**
     * Returns null for a key that was never set or was last set to null; locked like setTextAsset
     * so a read never overlaps a put or remove.
     */
    public final synchronized String getTextAsset(String key) {
        return textAssets.get(key);
    }

    /**
     * Lazily creates and keeps an empty Bundle, so this never returns null, even after destroy();
     * later calls return that same instance.
     */
    public final synchronized Bundle getExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public final synchronized String getStore() {
        return getTextAsset("store");
    }

    public final synchronized String getPrice() {
        return getTextAsset("price");
    }

    /**
     * Each web view is destroyed before its field is nulled, and the final maps are cleared rather
     * than replaced. adType, aspectRatio, starRating, customText, extraItem and extraItems keep
     * their values.
     */
    public final synchronized void destroy() {
        AdWebView primary = primaryWebView;
        if (primary != null) {
            primary.destroy();
            primaryWebView = null;
        }
        AdWebView secondary = secondaryWebView;
        if (secondary != null) {
            secondary.destroy();
            secondaryWebView = null;
        }
        AdWebView tertiary = tertiaryWebView;
        if (tertiary != null) {
            tertiary.destroy();
            tertiaryWebView = null;
        }
        secondaryWrapper = null;
        customAssets.clear();
        textAssets.clear();
        controller = null;
        attribution = null;
        primaryView = null;
        images = null;
        extras = null;
        secondaryView = null;
        customView = null;
        primaryWrapper = null;
        icon = null;
        logo = null;
        extraText = null;
    }

    public final synchronized String getAdvertiser() {
        return getTextAsset("advertiser");
    }

    /**
     * Null removes the key. For example, after setTextAsset("price", "1.99"), calling
     * setTextAsset("price", null) makes getPrice() return null again.
     */
    public final synchronized void setTextAsset(String key, String value) {
        if (value == null) {
            textAssets.remove(key);
            return;
        }
        textAssets.put(key, value);
    }

    // Returns the first image when it was delivered as a binder.
    public final com.google.android.gms.internal.ads.NativeAdImage getFirstImage() {
        // Copying the field into a local means the size check and get(0) act on the same list even
        // if setImages replaces the field in between.
        List<?> images = this.images;
        if (images != null && images.size() != 0) {
            Object first = images.get(0);
            // Elements of any other type yield null, as do a null or empty list.
            if (first instanceof IBinder) {
                return com.google.android.gms.internal.ads.NativeAdImageStub.asInterface((IBinder) first);
            }
        }
        return null;
    }

    /**
     * Follows the same rule as setTextAsset: a null asset removes the key rather than storing
     * null.
     */
    public final synchronized void setCustomAsset(String key, com.google.android.gms.internal.ads.NativeAdAsset asset) {
        if (asset == null) {
            customAssets.remove(key);
            return;
        }
        customAssets.put(key, asset);
    }

    public final synchronized String getBody() {
        return getTextAsset("body");
    }

    public final synchronized String getHeadline() {
        return getTextAsset("headline");
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show through getImages().
     */
    public final synchronized void setImages(List<com.google.android.gms.internal.ads.NativeAdAsset> images) {
        this.images = images;
    }

    public final synchronized View getPrimaryView() {
        return primaryView;
    }

    public final synchronized com.google.android.gms.internal.ads.NativeAdImage getIcon() {
        return icon;
    }

    public final synchronized float getAspectRatio() {
        return aspectRatio;
    }

    public final synchronized View getCustomView() {
        return customView;
    }

    /**
     * setAdType accepts any int without checking it against the values the factories use.
     */
    public final synchronized int getAdType() {
        return adType;
    }

    public final synchronized void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public final synchronized void setSecondaryWebView(AdWebView webView) {
        secondaryWebView = webView;
    }

    public final synchronized View getSecondaryView() {
        return secondaryView;
    }

    /**
     * Returns the live map, not a copy; changes made through it happen outside this object's lock.
     */
    public final synchronized SimpleArrayMap<String, com.google.android.gms.internal.ads.NativeAdAsset> getCustomAssets() {
        return customAssets;
    }

    public final synchronized NativeAdExtraItem getExtraItem() {
        return extraItem;
    }

    public final synchronized String getExtraText() {
        return extraText;
    }

    public final synchronized void setSecondaryWrapper(wrappers.WrappedObject wrapped) {
        secondaryWrapper = wrapped;
    }

    public final synchronized void setStarRating(double starRating) {
        this.starRating = starRating;
    }

    public final synchronized wrappers.WrappedObject getPrimaryWrapper() {
        return primaryWrapper;
    }

    public final synchronized double getStarRating() {
        return starRating;
    }

    public final synchronized void setIcon(com.google.android.gms.internal.ads.NativeAdImage icon) {
        this.icon = icon;
    }

    public final synchronized void setExtraItem(NativeAdExtraItem extraItem) {
        this.extraItem = extraItem;
    }

    public final synchronized void setCustomText(String text) {
        customText = text;
    }

    public final synchronized List<?> getImages() {
        return images;
    }

    public final synchronized VideoController getController() {
        return controller;
    }

    public final synchronized void setTertiaryWebView(AdWebView webView) {
        tertiaryWebView = webView;
    }

    public final synchronized AdWebView getPrimaryWebView() {
        return primaryWebView;
    }

    public final synchronized wrappers.WrappedObject getSecondaryWrapper() {
        return secondaryWrapper;
    }

    public final synchronized void setAdType(int adType) {
        this.adType = adType;
    }

    public final synchronized void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public final synchronized void setLogo(com.google.android.gms.internal.ads.NativeAdImage logo) {
        this.logo = logo;
    }

    /**
     * Same live-map behaviour as getCustomAssets; writes through it bypass setTextAsset's
     * null-removal rule only if the caller puts a null value.
     */
    public final synchronized SimpleArrayMap<String, String> getTextAssets() {
        return textAssets;
    }

    /**
     * Any list, including null, replaces the current one; a null here makes getExtraItems() return
     * null instead of the empty default.
     */
    public final synchronized void setExtraItems(List<NativeAdExtraItem> list) {
        extraItems = list;
    }

    public final synchronized com.google.android.gms.internal.ads.NativeAdAttribution getAttribution() {
        return attribution;
    }

    public final synchronized void setPrimaryWebView(AdWebView webView) {
        primaryWebView = webView;
    }

    public final synchronized void setSecondaryView(View view) {
        secondaryView = view;
    }

    public final synchronized com.google.android.gms.internal.ads.NativeAdImage getLogo() {
        return logo;
    }

    public final synchronized void setCustomView(View view) {
        customView = view;
    }

    public final synchronized AdWebView getSecondaryWebView() {
        return secondaryWebView;
    }

    /**
     * Stores the controller directly, whereas the factories store a VideoControllerWrapper built
     * by wrapController.
     */
    public final synchronized void setController(VideoController controller) {
        this.controller = controller;
    }

    public final synchronized List<NativeAdExtraItem> getExtraItems() {
        return extraItems;
    }

    public final synchronized AdWebView getTertiaryWebView() {
        return tertiaryWebView;
    }

    public final synchronized String getCustomText() {
        return customText;
    }

    /**
     * Plain replacement; destroy() later nulls whatever attribution was set here.
     */
    public final synchronized void setAttribution(com.google.android.gms.internal.ads.NativeAdAttribution attribution) {
        this.attribution = attribution;
    }
}
