/*
 * Stand-in for the billing 1.x product details listener (the billing library can't be had in this
 * build); see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
