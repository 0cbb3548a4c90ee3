package com.gmail.bigmeapps.feedinganddiapers.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class provides all responsibility regarding Google Play Billing:
 * Create Client and initiates a purchase flow.
 */
public class BillingManager implements PurchasesUpdatedListener {
    // the only SKU offered:
    public static final String SKU_PREMIUM = "premium_version";

    private static final HashMap<String, List<String>> SKUS;

    static {
        SKUS = new HashMap<>();
        final List<String> inAppSKUS = new ArrayList<>();
        inAppSKUS.add(SKU_PREMIUM);

        SKUS.put(BillingClient.SkuType.INAPP, inAppSKUS);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    private boolean mIsBillingClientConnected;

    /**
     * A listener for the BillingClient#onPurchasesUpdated() Android Billing update.
     */
    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    /**
     * A listener for BillingManager.queryPurchases().
     */
    public interface QueryPurchaseListener {
        void onQueryPurchasesFinished(boolean isPremiumIsSet, int errorCode);

    }

    /**
     * Create instance.
     *
     * @param activity                - Caller activity for the billing process.
     * @param billingUpdatesListener- Caller to call when the BillingClient.onPurchasesUpdated() Android Billing
     *                                Update occurs.
     */
    public BillingManager(final Activity activity, final BillingUpdatesListener billingUpdatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = billingUpdatesListener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        startServiceConnection(null);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        }
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsBillingClientConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsBillingClientConnected = false;
            }
        });
    }

    /**
     * Query SKU Details.
     *
     * @param itemType            - Is it an in-app purchase, or subscription?
     * @param skuList             - SKU Ids to query.
     * @param listener- Listener to call when the query is complete and data returns from the
     *                            server.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                                          .setSkusList(skuList).setType(itemType).build();
                mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                    }
                });
            }
        };

        if (mIsBillingClientConnected) {
            queryRequest.run();
        } else {
            startServiceConnection(queryRequest);
        }
    }

    /**
     * Returns the list of SKUs for the given SKU type.
     */
    public List<String> getSkus(@BillingClient.SkuType final String type) {
        return SKUS.get(type);
    }

    /**
     * Start a purchase flow.
     */
    public void startPurchaseFlow(final String skuId, @BillingClient.SkuType final String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                                                    .setType(billingType).setSku(skuId).build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        };

        if (mIsBillingClientConnected) {
            purchaseFlowRequest.run();
        } else {
            startServiceConnection(purchaseFlowRequest);
        }
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener.
     */
    public void queryPurchases(final QueryPurchaseListener listener) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                final Purchase.PurchasesResult res = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                onQueryPurchasesFinished(res, listener);
            }
        };
        executeServiceRequest(queryToExecute);
    }

    private void executeServiceRequest(final Runnable runnable) {
        if (mIsBillingClientConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    private void onQueryPurchasesFinished(final Purchase.PurchasesResult result,
                                          final QueryPurchaseListener listener) {
        // No listener or bad result code: report failure (if possible) and quit
        if (listener == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
            if (listener != null) listener.onQueryPurchasesFinished(false, result.getResponseCode());
            return;
        }

        final List<Purchase> purchasesList = result.getPurchasesList();
        if (purchasesList.size() > 0 && purchasesList.get(0).getSku().equals(SKU_PREMIUM)) {
            listener.onQueryPurchasesFinished(true, BillingClient.BillingResponse.OK);
        } else
            listener.onQueryPurchasesFinished(false, BillingClient.BillingResponse.OK);
    }

    public void destroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }
}
