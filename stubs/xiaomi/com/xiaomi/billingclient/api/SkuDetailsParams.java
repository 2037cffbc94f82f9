package com.xiaomi.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Xiaomi billing API (not served by any registry), called members only.
 */
public final class SkuDetailsParams {
    final List<String> skusList;
    final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> skusList = new ArrayList<>();
        private String skuType;

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList, skuType);
        }
    }
}
