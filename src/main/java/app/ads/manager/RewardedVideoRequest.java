/*
 * A request whose ad type is always AdType.Rewarded; it carries RewardedVideoAd objects and is
 * built from a type's settings.
 */
package app.ads.manager;

import com.appodeal.ads.AdType;

import manager.AdEntry;

public class RewardedVideoRequest extends AdEntry<RewardedVideoAd> {
    public RewardedVideoRequest(AdSettings<?> settings) {
        super(settings);
    }

    @Override
    public AdType getAdType() {
        return AdType.Rewarded;
    }
}
