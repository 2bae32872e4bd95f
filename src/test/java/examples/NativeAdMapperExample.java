/*
 * Proxies answer every mapper method from its return type alone, so the three factory methods can
 * be fed without a real mapper. Each resulting ad is printed field by field. The unified ad then
 * gets a web view and is destroyed, to print what is left of its headline, web view and extras.
 */
package examples;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import ads.nativemapper.AdWebView;
import ads.nativemapper.NativeAdMapper;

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

// Each mapper kind (here a local mapper that answers every call) becomes a NativeAdMapper of its type;
// a mapper whose binder died gives null; destroy() releases the web views and the assets.
@RunWith(RobolectricTestRunner.class)
public class NativeAdMapperExample {

    private static <T> T localMapper(Class<T> kind, boolean binderDied) {
        // One view per proxy, which every WrappedObject it returns hands back.
        View view = new View(RuntimeEnvironment.getApplication());
        return kind.cast(Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[]{kind}, (proxy, method, args) -> {
            // String methods return 'text of ' plus their name, e.g. getBody would give 'text of
            // getBody', so the printout shows which mapper method filled each field.
            Class<?> type = method.getReturnType();
            if (binderDied) {
                throw new RemoteException("binder died");
            } else if (type == String.class) {
                return "text of " + method.getName();
            } else if (type == double.class) {
                return 4.5;
            } else if (type == float.class) {
                return 1.5f;
            } else if (type == List.class) {
                return Collections.emptyList();
            } else if (type == Bundle.class) {
                Bundle extras = new Bundle();
                extras.putString("campaign", "bass");
                return extras;
            } else if (type == WrappedObject.class) {
                return (WrappedObject) () -> view;
            }
            // Other return types: null for interfaces, which cannot be instantiated, otherwise a
            // new instance from the type's no-argument constructor.
            return type.isInterface() ? null : type.getDeclaredConstructor().newInstance();
        }));
    }

    /**
     * campaign reads the 'bass' extra from the proxy's Bundle, so it prints bass only if the ad
     * keeps those extras.
     */
    private static void print(String kind, NativeAdMapper ad) {
        System.out.println(kind + " -> type " + ad.getAdType() + ": " + ad.getHeadline() + " | " + ad.getBody()
                + " | " + ad.getCallToAction() + " | store " + ad.getStore() + " | price " + ad.getPrice()
                + " | advertiser " + ad.getAdvertiser() + " | " + ad.getStarRating() + " stars | view "
                + (ad.getPrimaryView() != null) + " | campaign " + ad.getExtras().getString("campaign"));
    }

    @Test
    public void mappersBecomeNativeAds() {
        print("content", NativeAdMapper.fromContentAdMapper(localMapper(ContentAdMapper.class, false)));
        print("app install", NativeAdMapper.fromAppInstallAdMapper(localMapper(AppInstallAdMapper.class, false)));
        NativeAdMapper unified = NativeAdMapper.assetsFromUnifiedAdMapper(localMapper(UnifiedNativeAdMapper.class, false));
        print("unified", unified);
        // Concatenation prints a null result as 'null'.
        System.out.println("content mapper whose binder died -> "
                + NativeAdMapper.fromContentAdMapper(localMapper(ContentAdMapper.class, true)));
        // Set just before destroy so the next line shows whether destroy drops it.
        unified.setPrimaryWebView(new AdWebView(RuntimeEnvironment.getApplication()));
        unified.destroy();
        System.out.println("unified after destroy: headline " + unified.getHeadline() + ", web view "
                + unified.getPrimaryWebView() + ", campaign " + unified.getExtras().getString("campaign"));
    }
}
