/*
 * Picks the cached ad with the highest eCPM that is strictly above the candidate's. With a
 * candidate at 1.0 and cached ads at 0.5, 2.0 and 1.5, the winner is the 2.0 ad; an ad that only
 * ties the candidate never wins.
 */
package app.ads.manager;

import com.appodeal.ads.AdObject;

/**
 * Keeps the winner of the last selection: the cached ad with the highest eCPM above the
 * candidate's, or none.
 */
public abstract class AdSelector<T extends AdObject> {
    private T winner;

    public void select(AdTypeManager<T> manager, T candidate) {
        winner = null;
        for (T ad : manager.getCachedAds()) {
            if (ad.getEcpm() > (winner != null ? winner : candidate).getEcpm()) {
                winner = ad;
            }
        }
    }

    public T getWinner() {
        return winner;
    }

    public void reset() {
        winner = null;
    }
}
