// Stand-in for Google Mobile Ads' RewardItem: the reward a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

/**
 * The real interface has getAmount and getType.
 */
public interface RewardItem {
}
