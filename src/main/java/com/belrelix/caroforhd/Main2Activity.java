/*
 * Main menu that opens the Wi-Fi, versus-computer and versus-human screens and sells one in-app
 * product whose purchase sets the ad-free flag. The bought state lives in this activity's
 * SharedPreferences under the pref_remove_ads_key string. It is read at start to relabel the buy
 * button. It is written again when the billing client, once connected, reports an owned copy, or
 * when a purchase for ITEM_SKU_ADREMOVAL completes or is already owned. Product details load
 * asynchronously into mSkuDetailsMap, which launchBilling reads when the buy button is pressed.
 */
package com.belrelix.caroforhd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main2Activity extends Activity implements PurchasesUpdatedListener {

    /**
     * Log tag for the billing outcomes reported in onPurchasesUpdated.
     */
    private static final String TAG = "InAppBilling";
    /**
     * Product id used three ways: in the details query, in the purchase flow started by removeAds,
     * and to match owned or newly bought purchases.
     */
    static final String ITEM_SKU_ADREMOVAL = "hd.ad_removal";
    private BillingClient mBillingClient;
    private SharedPreferences mSharedPreferences;
    /**
     * Maps a product id to its details and is filled only by the querySkuDetails callback after an
     * OK response.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    private Button mBuyButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // The button and the preferences must be assigned before queryPrefPurchases, which reads
        // the stored flag and relabels and disables the button.
        mBuyButton = findViewById(R.id.idremoveads);
        mSharedPreferences = getPreferences(MODE_PRIVATE);
        queryPrefPurchases();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // This activity is the client's listener, so purchase results come back through
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        // The connection is asynchronous; product details and owned purchases are queried only
        // once setup reports OK.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    querySkuDetails();
                    // Owned purchases come from the billing client, so an ad removal it already
                    // holds re-sets the stored flag even when the preference is missing.
                    List<Purchase> p=queryPurchases();
                    for(int i=0;i<p.size();i++)
                    {
                        if(p.get(i).getSku().equals(ITEM_SKU_ADREMOVAL))
                        {
                          payComplete();
                        }
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void startwifi(View v) {
        Intent i = new Intent(Main2Activity.this,
                WiFiServiceDiscoveryActivity.class);
        startActivity(i);
    }

    public void startVscomputer(View v) {
        Intent i = new Intent(Main2Activity.this, rival_computer.class);
        startActivity(i);
    }

    public void startVshuman(View v) {
        Intent i = new Intent(Main2Activity.this, rival_human.class);
        startActivity(i);
    }

    public void removeAds(View view) {
        // Starts the purchase flow for the ad-removal product; the result arrives in
        // onPurchasesUpdated.
        launchBilling(ITEM_SKU_ADREMOVAL);

    }

    /**
     * Opens the billing screen for sku with the details cached in mSkuDetailsMap, so
     * querySkuDetails must already have stored that sku.
     */
    public void launchBilling(String sku) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(mSkuDetailsMap.get(sku))
                .build();
        mBillingClient.launchBillingFlow(this, flowParams);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // The list is marked nullable, so both conditions must hold before iterating.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Log.d(TAG, "User Canceled" + responseCode);

        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            // Owning the product already is handled like a fresh purchase: the flag is stored, the
            // shared ad-free flag is set and the button is locked.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // commit writes synchronously, so the flag is saved before the button changes.
            editor.putBoolean(getResources().getString(R.string.pref_remove_ads_key), true)
                    .commit();
            PreferenceHelper.setAdFree(true);

            mBuyButton.setText(getResources().getString(R.string.pref_ad_removal_purchased));
            mBuyButton.setEnabled(false);
        } else {
            Log.d(TAG, "Other code" + responseCode);
        }
    }
    /**
     * Ignores every purchase whose sku is not ITEM_SKU_ADREMOVAL; a match records the same state
     * as the ITEM_ALREADY_OWNED branch.
     */
    private void handlePurchase(Purchase purchase) {
        if(purchase.getSku().equals(ITEM_SKU_ADREMOVAL)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(getResources().getString(R.string.pref_remove_ads_key), true)
                    .commit();
            PreferenceHelper.setAdFree(true);

            mBuyButton.setText(getResources().getString(R.string.pref_ad_removal_purchased));
            mBuyButton.setEnabled(false);

        }
    }
/**
 * Shows a purchase stored on an earlier run without waiting for billing; the flag reads false when
 * the key was never written.
 */
private  void queryPrefPurchases( )
        {
            Boolean adFree = mSharedPreferences.getBoolean( getResources().getString(R.string.pref_remove_ads_key), false);

            // If the user has purchased an ad free experience, mark and disable the button
            if (adFree) {

                mBuyButton.setText(getResources().getString(R.string.pref_ad_removal_purchased));

                mBuyButton.setEnabled(false);
            }

        }

    /*
 * Query owned in-app purchases
 */
    private List<Purchase> queryPurchases() {
        // Synchronous lookup of INAPP purchases held by the billing client, called only from the
        // successful setup callback.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        return purchasesResult.getPurchasesList();
    }
    /**
     * Stores the ad-removal flag and relabels the buy button for a purchase found during billing
     * setup.
     */
    private void payComplete() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(getResources().getString(R.string.pref_remove_ads_key), true)
                .commit();

        mBuyButton.setText(getResources().getString(R.string.pref_ad_removal_purchased));

    }
    /*
 * Load Sku details from "Google Play products" section
 */
    private void querySkuDetails() {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(ITEM_SKU_ADREMOVAL);
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // The answer arrives on a callback; only an OK response stores entries, each under its own
        // sku string.
        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);

                            }
                        }
                    }
                });
    }


}
