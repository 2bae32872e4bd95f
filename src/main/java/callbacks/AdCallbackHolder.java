/*
 * Keeps one callback per ad kind: interstitial, splash, resume, exit and rewarded. Each slot is
 * null until it is set, and setting null empties it again, so callers must check for null before
 * notifying.
 */
package callbacks;

public class AdCallbackHolder {
    /**
     * The slots are independent of each other, and one callback object may fill several of them.
     */
    private AdCallback interstitialCallback;
    private AdCallback splashCallback;
    private AdCallback resumeCallback;
    private AdCallback exitCallback;
    private AdCallback rewardedCallback;

    public AdCallback getInterstitialCallback() {
        return interstitialCallback;
    }

    public void setInterstitialCallback(AdCallback interstitialCallback) {
        this.interstitialCallback = interstitialCallback;
    }

    public AdCallback getSplashCallback() {
        return splashCallback;
    }

    public void setSplashCallback(AdCallback splashCallback) {
        this.splashCallback = splashCallback;
    }

    public AdCallback getResumeCallback() {
        return resumeCallback;
    }

    public void setResumeCallback(AdCallback resumeCallback) {
        this.resumeCallback = resumeCallback;
    }

    public AdCallback getExitCallback() {
        return exitCallback;
    }

    public void setExitCallback(AdCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    public AdCallback getRewardedCallback() {
        return rewardedCallback;
    }

    public void setRewardedCallback(AdCallback rewardedCallback) {
        this.rewardedCallback = rewardedCallback;
    }
}
