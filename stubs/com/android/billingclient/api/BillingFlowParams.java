/*
 * Stand-in for the billing 1.x purchase flow parameters (the billing library can't be had in this
 * build); it keeps what it is given. See BillingClient.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String mType;
    private String mSku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
