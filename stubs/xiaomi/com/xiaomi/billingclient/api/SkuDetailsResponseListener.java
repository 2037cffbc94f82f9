package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Xiaomi billing API (not served by any registry), called members only.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
