// Stand-in for Play Billing's BillingClient: products from a local catalogue file; it takes no payment, so nothing is bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> skuDetailsList);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A public constructor, where Play Billing builds the client with BillingClient.newBuilder and
     * requires startConnection before any query; this stub needs no connection.
     */
    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Answers with the asked products that the catalogue holds: the JSON file named by
     * -Dbilling.catalogue.file, {"sku": {"price": "$1.99", "freeTrialPeriod": "P1W"}, ...}.
     * No file given, no products.
     */
    public void querySkuDetailsAsync(List<String> skus, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        String path = System.getProperty("billing.catalogue.file");
        if (path != null && !path.isEmpty()) {
            try {
                JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                for (String sku : skus) {
                    JSONObject product = catalogue.optJSONObject(sku);
                    if (product != null) {
                        found.add(new SkuDetails(sku, product.getString("price"), product.optString("freeTrialPeriod")));
                    }
                }
            } catch (IOException | JSONException e) {
                Log.w("BillingClient", "catalogue not read: " + e);
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(found));
    }

    public List<Purchase> queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        // Purchases come from the billing_purchases shared preferences that recordPurchase fills,
        // not from Google Play; every stored key counts, whatever its value.
        for (String sku : purchases(context).getAll().keySet()) {
            purchases.add(new Purchase(sku));
        }
        return purchases;
    }

    // The purchase screen: no payment can be made here, so the flow ends without a purchase.
    public void launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        Log.i("BillingClient", "purchase flow for " + skuDetails.getSku() + ": no payment taken");
        mainHandler.post(() -> listener.onPurchasesUpdated(new ArrayList<>()));
    }

    // For tests only: records that this device bought the product.
    public static void recordPurchase(Context context, String sku) {
        purchases(context).edit().putBoolean(sku, true).commit();
    }

    private static SharedPreferences purchases(Context context) {
        return context.getSharedPreferences("billing_purchases", Context.MODE_PRIVATE);
    }
}
