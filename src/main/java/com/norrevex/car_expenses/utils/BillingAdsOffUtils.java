/*
 * Decides whether ads are switched off and records the result in default SharedPreferences and
 * static UserSettings fields. An ad-free state comes from a stored "donate" flag, an installed
 * donate package, or an owned Play Billing in-app purchase of the "car_expenses.ads_free" item.
 * buy opens a billing connection, loads that item's details and launches the purchase screen; its
 * purchase listener calls checkAddIsOff again. checkAddIsOff queries owned purchases on its own
 * client and passes each one to handlePurchase, which acknowledges the purchase, saves the flags
 * and disables the given views. All billing work happens later, in asynchronous callbacks.
 */
package com.norrevex.car_expenses.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.UserSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingAdsOffUtils {

    /**
     * Acts only on a purchase that is in the PURCHASED state and whose SKU list contains the
     * ads-free item, so pending purchases and other items change nothing. The acknowledgement is
     * sent asynchronously, and the preferences and views are updated without waiting for its
     * result.
     */
    private static void handlePurchase(Purchase purchase, BillingClient billingClient, Activity activity, View... viewsDisableAds) {
        String sku = "car_expenses.ads_free";
        if ((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) && (purchase.getSkus() != null) && purchase.getSkus().contains(sku)) {
            // Play Billing can refund purchases that stay unacknowledged, so each new purchase is
            // acknowledged once here.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeBillingResult -> {
                        Log.d(BillingAdsOffUtils.class.getName(), "Purchase acknowledged");
                    });
            }

            // commit writes synchronously. It marks the install as ad-free and turns the donate
            // dialog flag off.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putBoolean("donate_item_ads_free", true);
            editor.putBoolean("dialog_donate", false);
            editor.commit();
            // The toast appears only when the flag changes from false to true, so repeated checks
            // on an ad-free install stay silent. The flag has to be read before it is set on the
            // next line.
            if (!UserSettings.isDonateItemAdsFree)
                Toast.makeText(activity, activity.getString(R.string.ads_disabled), Toast.LENGTH_SHORT).show();
            UserSettings.isDonateItemAdsFree = true;

            // Calling with no views passes an empty array, so this is null only when null is
            // passed explicitly.
            if (viewsDisableAds != null)
                Arrays.asList(viewsDisableAds).stream().forEach(viewDisableAd -> viewDisableAd.setEnabled(false));
        }
    }

    /**
     * Creates a new BillingClient on each call. The purchase listener ignores the purchase list it
     * receives and calls checkAddIsOff, which queries the owned purchases again and applies them.
     * The listener only logs the response code.
     */
    public static void buy(Activity activity, View... viewsDisableAds) {
        BillingClient billingClient = BillingClient.newBuilder(activity)
                .setListener((billingResult, list) -> {
                    BillingAdsOffUtils.checkAddIsOff(activity, viewsDisableAds);
                    if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (list != null)) {
                        Log.d(BillingAdsOffUtils.class.getName(), "purchasesUpdateListener: Ok");
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        Log.d(BillingAdsOffUtils.class.getName(), "purchasesUpdateListener: cancelled");
                    } else {
                        Log.e(BillingAdsOffUtils.class.getName(), "purchasesUpdateListener: Other error");
                    }
                })
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // If setup fails, the debug message is shown to the user and no purchase flow
                // starts.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(activity, billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    Log.e(BillingAdsOffUtils.class.getName(), "Cannot connect to billing");
                    return;
                }

                // Requests details for the single ads-free in-app item only.
                List<String> skuList = new ArrayList<>();
                skuList.add("car_expenses.ads_free");
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(),
                        (billingResult1, skuDetailsList) -> {
                            // The first details entry, which is the one requested item, is used to
                            // open the purchase screen over the activity.
                            BillingFlowParams billingFlowParams =
                                    BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0))
                                            .build();
                            int responseCode = billingClient
                                    .launchBillingFlow(activity, billingFlowParams)
                                    .getResponseCode();
                        }
                );
            }

            @Override
            public void onBillingServiceDisconnected() { }
        });
    }

    /**
     * Checks three cases in order. If the "donate" flag is stored, the views are disabled.
     * Otherwise, if a donate package is installed, the flag is stored but no views are disabled on
     * this call. Otherwise Play purchases are queried. The catch covers only the synchronous part,
     * because the billing callbacks run later.
     */
    public static void checkAddIsOff(Activity activity, View... viewsDisableAds) {
        try {
            UserSettings.isDonateAppExists = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("donate", false);

            if (UserSettings.isDonateAppExists && viewsDisableAds != null) {
                Arrays.asList(viewsDisableAds).stream().forEach(viewDisableAd -> viewDisableAd.setEnabled(false));
            } else if (!UserSettings.isDonateAppExists && (PackageUtils.isPackageInstalled(activity, "com.norrevex.car_expenses_donate") || PackageUtils.isPackageInstalled(activity, "com.norrevex.auto_costs_donate"))) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putBoolean("donate", true);
                editor.putBoolean("dialog_donate", false);
                editor.commit();
                UserSettings.isDonateAppExists = true;
            } else {
                // The purchase listener is empty because this client only queries owned purchases
                // and never starts a purchase flow.
                BillingClient billingClient = BillingClient.newBuilder(activity)
                        .setListener((billingResult, list) -> {
                        })
                        .enablePendingPurchases()
                        .build();

                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            billingClient.queryPurchasesAsync(
                                    BillingClient.SkuType.INAPP,
                                    new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                            String sku = "car_expenses.ads_free";
                                            // If any purchase has the ads-free SKU, every purchase
                                            // is handed to handlePurchase, which filters again. If
                                            // none has it, the ad-free flag is cleared in
                                            // preferences and in UserSettings, but the views are
                                            // not re-enabled.
                                            if ((purchases.size() > 0) && purchases.stream().anyMatch(purchase -> (purchase.getSkus() != null) && purchase.getSkus().contains(sku))) {
                                                for (Purchase purchase : purchases) {
                                                    handlePurchase(purchase, billingClient, activity, viewsDisableAds);
                                                }
                                            } else {
                                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                                                editor.putBoolean("donate_item_ads_free", false);
                                                editor.commit();
                                                UserSettings.isDonateItemAdsFree = false;
                                            }
                                            // The connection is closed after its one query. Each
                                            // call creates its own client.
                                            billingClient.endConnection();
                                        }
                                    }
                            );
                        } else {
                            Log.d(BillingAdsOffUtils.class.getName(), "Cannot connect to billing");
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
        } catch (Throwable e) {
            Log.e(BillingAdsOffUtils.class.getName(), "Can't check is donate");
        }
    }

}
