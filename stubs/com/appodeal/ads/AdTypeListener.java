// Stands in for Appodeal's ad listener contract: the callbacks a controller dispatches.
package com.appodeal.ads;

import manager.AdEntry;

public interface AdTypeListener<Ad extends AdObject, Req extends AdEntry<Ad>, X> {
    void onAdLoaded(Req request, Ad ad, LoadingError error);

    void onAdLoadFailed(Req request, Ad ad, LoadingError error);

    boolean isRequestEmpty(Req request);

    void onAdFinished(Req request, Ad ad);

    void onAdShown(Req request, Ad ad);

    void onAdClosed(Req request, Ad ad);

    boolean isAdCurrent(Req request, Ad ad);

    boolean isAdShowBlocked(Req request, Ad ad, X placement);

    boolean isRewardedType();

    boolean isAdReusable(Req request, Ad ad);
}
