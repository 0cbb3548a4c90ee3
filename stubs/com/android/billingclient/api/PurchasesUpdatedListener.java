/*
 * Stand-in for the billing 1.x purchase listener (the billing library can't be had in this build);
 * see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
