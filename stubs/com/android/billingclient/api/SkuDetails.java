// Stand-in for Play Billing's SkuDetails: one product of the stand-in catalogue.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String freeTrialPeriod;

    /**
     * Takes each field directly, where Play Billing's SkuDetails parses them from one JSON string.
     */
    public SkuDetails(String sku, String price, String freeTrialPeriod) {
        this.sku = sku;
        this.price = price;
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    // An ISO-8601 period such as "P1W", or "" when the product has no free trial.
    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }
}
