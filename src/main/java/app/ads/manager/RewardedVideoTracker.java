/*
 * Gives callers a static reset entry point whose body is empty.
 */
package app.ads.manager;

public class RewardedVideoTracker {
    // Nothing tracks a reward between shows yet, so there is nothing to reset.
    public static void reset() {
    }
}
