package com.xiaomi.billingclient.api;

/**
 * Stand-in for the Xiaomi billing API (not served by any registry), called members only.
 */
public final class BillingFlowParams {
    final SkuDetails skuDetails;
    final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    private BillingFlowParams(SkuDetails skuDetails, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.skuDetails = skuDetails;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, obfuscatedAccountId, obfuscatedProfileId);
        }
    }
}
