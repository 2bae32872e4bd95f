/*
 * Reduces the ad events to two outcomes: a closed ad reports onSuccess and a failed load reports
 * onError, while the other events stay no-ops.
 */
package callbacks;

public abstract class SetupCallback extends AdCallback {

    public abstract void onSuccess();

    public abstract void onError();

    @Override
    public void onAdClosed() {
        onSuccess();
    }

    @Override
    public void onAdFailedToLoad() {
        onError();
    }
}
