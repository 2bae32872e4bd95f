// Stands in for Appodeal's AdUnit: the record of one network request.
package com.appodeal.ads;

public abstract class AdUnit {
    public abstract String getId();

    public abstract String getStatus();

    public abstract RequestResult getRequestResult();
}
