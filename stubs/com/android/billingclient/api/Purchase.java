// Stand-in for Play Billing's Purchase: a product bought on this device.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;

    /**
     * Takes the product id directly, where Play Billing's Purchase is built from purchase JSON and
     * its signature.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
