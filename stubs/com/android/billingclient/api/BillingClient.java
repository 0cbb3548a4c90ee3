/*
 * Stand-in for the billing 1.x client. The store's billing service can't be had in this build, so
 * this client answers unpaid: the connection is set up locally, no purchases are found, no product
 * can be described and a purchase flow reports that billing is unavailable.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Nothing to connect to: the local connection is ready at once.
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(BillingResponse.ITEM_UNAVAILABLE, new ArrayList<SkuDetails>());
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mListener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public void endConnection() {
        // The connection was only local; there is nothing to release.
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
