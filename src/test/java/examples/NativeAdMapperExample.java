package examples;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import ads.nativemapper.AdWebView;
import ads.nativemapper.NativeAdMapper;

import com.google.android.gms.internal.ads.XkU2mT7pUrKwV84;
import com.google.android.gms.internal.ads.fVpLoj24mGXR;
import com.google.android.gms.internal.ads.inEBASp0rI;
import com.google.android.gms.internal.ads.jxERLpqPTHAxflB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import wrappers.WrappedObject;

// A unified native ad from a (local) mapper becomes a NativeAdMapper; destroy() then releases it.
@RunWith(RobolectricTestRunner.class)
public class NativeAdMapperExample {

    @Test
    public void unifiedAdAssets() {
        Context context = RuntimeEnvironment.getApplication();
        View media = new View(context);
        jxERLpqPTHAxflB unified = new jxERLpqPTHAxflB() {
            public fVpLoj24mGXR zzn() {
                return new fVpLoj24mGXR();
            }
            public XkU2mT7pUrKwV84 zzo() {
                return new XkU2mT7pUrKwV84();
            }
            public WrappedObject zzp() {
                return () -> media;
            }
            public WrappedObject zzq() {
                return null;
            }
            public WrappedObject zzr() {
                return null;
            }
            public String zze() {
                return "Deeper bass tonight";
            }
            public List zzf() {
                return Collections.emptyList();
            }
            public String zzg() {
                return "Headphones with a real low end";
            }
            public Bundle zzs() {
                return new Bundle();
            }
            public String zzi() {
                return "Shop now";
            }
            public String zzl() {
                return "Web shop";
            }
            public String zzm() {
                return "19.99";
            }
            public double zzk() {
                return 4.5;
            }
            public inEBASp0rI zzh() {
                return null;
            }
            public String zzj() {
                return "Example Audio";
            }
            public float zzz() {
                return 1.5f;
            }
        };
        NativeAdMapper ad = NativeAdMapper.assetsFromUnifiedAdMapper(unified);
        ad.setPrimaryWebView(new AdWebView(context));
        System.out.println("type " + ad.getAdType() + ": \"" + ad.getHeadline() + "\" by " + ad.getAdvertiser()
                + " - " + ad.getBody() + " [" + ad.getCallToAction() + "] " + ad.getPrice() + " at " + ad.getStore()
                + ", " + ad.getStarRating() + " stars, aspect " + ad.getAspectRatio()
                + ", media view " + (ad.getPrimaryView() == media));
        ad.destroy();
        System.out.println("after destroy: headline " + ad.getHeadline() + ", web view " + ad.getPrimaryWebView()
                + ", media view " + ad.getPrimaryView());
    }
}
