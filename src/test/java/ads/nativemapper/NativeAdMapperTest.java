/*
 * Checks NativeAdMapper's factory methods against dynamic proxies of the remote mapper interfaces.
 * mapper() answers every call by its return type, so each text field reads back as the name of the
 * remote method that supplied it. Views come wrapped, with that name as their tag. The same answer
 * objects are reused for every call, which lets the tests check identity with assertSame. A dead
 * proxy throws RemoteException from every call, and each factory must then return null rather than
 * pass the failure on.
 */
package ads.nativemapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.internal.ads.VideoControllerWrapper;
import com.google.android.gms.internal.ads.NativeAdAttribution;
import com.google.android.gms.internal.ads.VideoController;
import com.google.android.gms.internal.ads.NativeAdImage;
import com.google.android.gms.internal.ads.UnifiedNativeAdMapper;
import com.google.android.gms.internal.ads.AppInstallAdMapper;
import com.google.android.gms.internal.ads.ContentAdMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import wrappers.WrappedObject;

@RunWith(RobolectricTestRunner.class)
public class NativeAdMapperTest {
    /**
     * Shared answers: any method returning one of these types gets this exact instance.
     */
    private final VideoController video = new VideoController();
    private final NativeAdAttribution attribution = new NativeAdAttribution();
    /**
     * An image whose single method returns null; only its identity is checked.
     */
    private final NativeAdImage image = () -> null;
    private final List<?> images = Collections.singletonList(image);
    private final Bundle bundle = new Bundle();

    // Strings answer their own method name; wrapped views carry it as tag.
    private <T> T mapper(Class<T> type, boolean dead) {
        // The proxy implements just the given interface and ignores call arguments.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Every call fails, as a dead remote binder would.
            if (dead) {
                throw new RemoteException("binder died");
            }
            // Primitive returns are handled first because Class.isInstance is false for primitive
            // types, so the loop below could never match them.
            if (m.getReturnType() == double.class) {
                return 4.5;
            }
            if (m.getReturnType() == float.class) {
                return 1.5f;
            }
            // The first match wins, so order matters: a method declared to return Object or
            // CharSequence would get the name string.
            for (Object answer : new Object[]{m.getName(), images, bundle, video, attribution, image}) {
                if (m.getReturnType().isInstance(answer)) {
                    return answer;
                }
            }
            // Anything else gets a WrappedObject carrying a new View tagged with the method name.
            View view = new View(RuntimeEnvironment.getApplication());
            view.setTag(m.getName());
            return (WrappedObject) () -> view;
        }));
    }

    /**
     * Six text getters joined by commas; an unset field prints as null, so the string also shows
     * which fields a factory left empty.
     */
    private static String texts(NativeAdMapper m) {
        return m.getHeadline() + "," + m.getBody() + "," + m.getCallToAction() + "," + m.getStore() + ","
                + m.getPrice() + "," + m.getAdvertiser();
    }

    @Test
    public void contentMapperGivesContentAdOrAssets() {
        ContentAdMapper remote = mapper(ContentAdMapper.class, false);
        NativeAdMapper ad = NativeAdMapper.fromContentAdMapper(remote);
        assertEquals(1, ad.getAdType());
        // Store and price stay null for content ads; the other fields name the remote methods
        // read.
        assertEquals("zze,zzg,zzi,null,null,zzj", texts(ad));
        assertSame(image, ad.getLogo());
        // The remote video controller is exposed wrapped, not as is.
        assertTrue(ad.getController() instanceof VideoControllerWrapper);
        assertEquals("zzr", ad.getPrimaryView().getTag());

        NativeAdMapper assets = NativeAdMapper.assetsFromContentAdMapper(remote);
        // The assets variants report type 6, whichever mapper they come from.
        assertEquals(6, assets.getAdType());
        assertEquals("zze,zzg,zzi,null,null,zzj", texts(assets));
        assertSame(image, assets.getIcon());
        // The rating is -1.0 rather than the 4.5 every double method answers, so no star rating is
        // taken from a content mapper.
        assertEquals(-1.0, assets.getStarRating(), 0);
    }

    @Test
    public void appInstallMapperGivesAppInstallAdOrAssets() {
        AppInstallAdMapper remote = mapper(AppInstallAdMapper.class, false);
        NativeAdMapper ad = NativeAdMapper.fromAppInstallAdMapper(remote);
        assertEquals(2, ad.getAdType());
        assertEquals("zze,zzg,zzi,zzk,zzl,null", texts(ad));
        // App-install ads do read the rating and get the 4.5 answer.
        assertEquals(4.5, ad.getStarRating(), 0);
        assertSame(image, ad.getIcon());
        // The secondary view's tag names the method that supplied it.
        assertEquals("getSecondaryView", ad.getSecondaryView().getTag());

        NativeAdMapper assets = NativeAdMapper.assetsFromAppInstallAdMapper(remote);
        assertEquals(6, assets.getAdType());
        assertEquals("zze,zzg,zzi,zzk,zzl,null", texts(assets));
    }

    @Test
    public void unifiedMapperGivesAssets() {
        NativeAdMapper ad = NativeAdMapper.assetsFromUnifiedAdMapper(mapper(UnifiedNativeAdMapper.class, false));
        assertEquals(6, ad.getAdType());
        // Unified assets fill all six texts, with store and price from other methods than in the
        // app-install case.
        assertEquals("zze,zzg,zzi,zzl,zzm,zzj", texts(ad));
        assertEquals(4.5, ad.getStarRating(), 0);
        // 1.5f is the answer for float methods, read here as the aspect ratio.
        assertEquals(1.5f, ad.getAspectRatio(), 0);
        assertSame(image, ad.getIcon());
        assertEquals("zzp", ad.getPrimaryView().getTag());
    }

    @Test
    public void remoteFailureGivesNoMapper() {
        // Each factory catches the failure and returns null.
        assertNull(NativeAdMapper.fromContentAdMapper(mapper(ContentAdMapper.class, true)));
        assertNull(NativeAdMapper.assetsFromContentAdMapper(mapper(ContentAdMapper.class, true)));
        assertNull(NativeAdMapper.fromAppInstallAdMapper(mapper(AppInstallAdMapper.class, true)));
        assertNull(NativeAdMapper.assetsFromAppInstallAdMapper(mapper(AppInstallAdMapper.class, true)));
        assertNull(NativeAdMapper.assetsFromUnifiedAdMapper(mapper(UnifiedNativeAdMapper.class, true)));
    }

    @Test
    public void destroyReleasesWebViewsAndAssets() {
        NativeAdMapper ad = NativeAdMapper.assetsFromUnifiedAdMapper(mapper(UnifiedNativeAdMapper.class, false));
        AdWebView[] webViews = new AdWebView[3];
        for (int i = 0; i < 3; i++) {
            webViews[i] = new AdWebView(RuntimeEnvironment.getApplication());
        }
        // One web view goes in each slot, so destroy is checked for all three.
        ad.setPrimaryWebView(webViews[0]);
        ad.setSecondaryWebView(webViews[1]);
        ad.setTertiaryWebView(webViews[2]);
        ad.destroy();
        for (AdWebView webView : webViews) {
            assertTrue(shadowOf(webView).wasDestroyCalled());
        }
        // Besides destroying the views, destroy clears the web view references, the texts and the
        // extras bundle.
        assertNull(ad.getPrimaryWebView());
        assertEquals("null,null,null,null,null,null", texts(ad));
        assertTrue(ad.getExtras().isEmpty());
    }
}
