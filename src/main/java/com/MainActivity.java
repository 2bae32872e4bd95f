/*
 * Builds the app's single screen in two stages. onCreate loads the dialog texts, creates the
 * billing client and starts the remote-config fetch. startApp runs only once that fetch completes:
 * it sets up ads, then shows the main fragment to subscribers or, once the subscription offers
 * have been queried, the premium fragment. The offer details and the fragment that started a
 * purchase are kept in fields, so that fragments and billing callbacks can reach them later.
 */
package com;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ads.mediation.AdManager;

import app.bassboost.BassBoostFragment;
import app.bassboost.PremiumFragment;

import bass.ultra.booster.free.R;

import callbacks.AdCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class MainActivity extends AppCompatActivity {
    public static final String SUBSCRIPTION_SKU = "premium_subscription";
    public static final String ALTERNATIVE_SUBSCRIPTION_SKU = "premium_subscription_alternative";

    private BillingClient billingClient;
    private SkuDetails subscriptionDetails;
    private SkuDetails alternativeSubscriptionDetails;
    private PremiumFragment purchasingFragment;
    private JSONObject messages;
    private JSONObject localizedStrings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setActivity(this);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        // The activity theme must provide an action bar, since the result is used without a null
        // check.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title);

        // The texts of the dialogs ship with the app in assets/strings.json.
        try (InputStream in = getAssets().open("strings.json")) {
            // The \A delimiter makes next() return the whole stream as a single token.
            JSONObject texts = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            messages = texts.getJSONObject("messages");
            localizedStrings = texts.getJSONObject("localizedStrings");
        } catch (IOException | JSONException e) {
            // An unreadable file or a missing "messages" or "localizedStrings" key stops the
            // activity here instead of leaving the dialogs without texts.
            throw new IllegalStateException("assets/strings.json unreadable", e);
        }

        billingClient = new BillingClient(this, this::onPurchasesUpdated);
        // The listener ignores the task's result and only uses its completion as the moment to
        // start.
        MyApplication.getInstance().getRemoteConfig().fetchAndActivate().addOnCompleteListener(task -> startApp());
    }

    // The ads need the remote config, and the first fragment needs the ads.
    private void startApp() {
        AdManager adManager = MyApplication.getInstance().getAdManager();
        // Subscribers are passed to the ads as premium; the country is the default locale's code,
        // such as "US".
        adManager.initAds(isPremium(), true, Locale.getDefault().getCountry());
        // A splash callback is given only when the config enables splash-on-open; otherwise null
        // is passed.
        adManager.showAdsIfNeeded(adManager.config.isSplashOnOpenEnabled() ? new AdCallback() {
            @Override
            public void onAdLoaded() {
                adManager.showSplashDialog();
            }

            @Override
            public void onAdClosed() {
                // Lets the resume and exit callbacks receive the later ads.
                adManager.setSplashCallback(null);
            }
        } : null);
        adManager.setupBannerContainer();

        if (isPremium()) {
            showFirstFragment(new BassBoostFragment(), "FirstFragment");
        } else {
            // Non-subscribers see the premium screen only after both offers have been queried, so
            // the screen can read their details.
            billingClient.querySkuDetailsAsync(Arrays.asList(SUBSCRIPTION_SKU, ALTERNATIVE_SUBSCRIPTION_SKU), this::onSkuDetails);
        }
    }

    // The premium screen opens the main screen itself when there is no offer.
    private void onSkuDetails(List<SkuDetails> skuDetailsList) {
        // Matches the two SKUs by id; a SKU the query did not return leaves its field null.
        for (SkuDetails skuDetails : skuDetailsList) {
            if (SUBSCRIPTION_SKU.equals(skuDetails.getSku())) {
                subscriptionDetails = skuDetails;
            } else if (ALTERNATIVE_SUBSCRIPTION_SKU.equals(skuDetails.getSku())) {
                alternativeSubscriptionDetails = skuDetails;
            }
        }
        showFirstFragment(new PremiumFragment(), "PremiumFragment");
    }

    private void showFirstFragment(Fragment fragment, String tag) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainer, fragment, tag)
                .commitAllowingStateLoss();
    }

    public boolean isPremium() {
        // Queries the billing client on every call and is true when any purchase is for either
        // subscription SKU.
        for (Purchase purchase : billingClient.queryPurchases()) {
            if (SUBSCRIPTION_SKU.equals(purchase.getSku()) || ALTERNATIVE_SUBSCRIPTION_SKU.equals(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }

    public SkuDetails getSubscriptionDetails() {
        return subscriptionDetails;
    }

    public SkuDetails getAlternativeSubscriptionDetails() {
        return alternativeSubscriptionDetails;
    }

    public void launchPurchaseFlow(SkuDetails skuDetails, PremiumFragment fragment) {
        // The fragment is remembered so that onPurchasesUpdated can close it once the purchase
        // completes.
        purchasingFragment = fragment;
        billingClient.launchBillingFlow(this, skuDetails);
    }

    private void onPurchasesUpdated(List<Purchase> purchases) {
        // Any non-empty purchase update closes the remembered fragment; the SKUs are not checked
        // here.
        if (!purchases.isEmpty() && purchasingFragment != null) {
            purchasingFragment.dismissPremium();
        }
    }

    public JSONObject getMessages() {
        return messages;
    }

    public JSONObject getLocalizedStrings() {
        return localizedStrings;
    }

    public boolean isSafeMode() {
        // True when the device was booted in safe mode.
        return getPackageManager().isSafeMode();
    }
}
