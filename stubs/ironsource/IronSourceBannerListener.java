// Stand-in for IronSource's BannerListener.
package ironsource;

import errors.IronSourceError;

/**
 * Only three callbacks, whereas IronSource's BannerListener also has screen-presented,
 * screen-dismissed and left-application callbacks.
 */
public interface IronSourceBannerListener {
    void onBannerAdLoaded();

    void onBannerAdLoadFailed(IronSourceError error);

    void onBannerAdClicked();
}
