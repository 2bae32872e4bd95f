/*
 * Ad event hooks that all do nothing by default, so a subclass overrides only the events it needs.
 */
package callbacks;

public class AdCallback {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad() {
    }

    public void onAdShown() {
    }

    public void onAdFailedToShow() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdDismissed() {
    }

    public void onRewardEarned() {
    }

    public void onAdsRequested(int count) {
    }
}
