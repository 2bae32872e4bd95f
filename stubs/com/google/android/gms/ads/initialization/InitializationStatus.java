// Stand-in for Google Mobile Ads' InitializationStatus: the result MobileAds.initialize reports.
package com.google.android.gms.ads.initialization;

/**
 * The real one reports adapter statuses.
 */
public class InitializationStatus {
}
