/*
 * Declares the check that decides whether an ad type may use a given eCPM.
 */
package app.ads.manager;

import android.content.Context;

import com.appodeal.ads.AdType;

public class AdEcpmRules {
    public interface EcpmChecker {
        boolean isEcpmAllowed(Context context, AdType adType, double ecpm);
    }
}
