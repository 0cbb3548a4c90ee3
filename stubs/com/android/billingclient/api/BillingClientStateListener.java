/*
 * Stand-in for the billing 1.x connection listener (the billing library can't be had in this
 * build); see BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
