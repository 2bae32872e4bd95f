/*
 * An AdEntry for AdUnit objects whose getAdType always reports AdType.Video.
 */
package manager;

import app.ads.manager.AdSettings;

import com.appodeal.ads.AdType;

public class AdRequest extends AdEntry<AdUnit> {
    public AdRequest(AdSettings<?> settings) {
        super(settings);
    }

    @Override
    public AdType getAdType() {
        return AdType.Video;
    }
}
