package com.xiaomi.billingclient.api;

/**
 * Stand-in for the Xiaomi billing API (not served by any registry), called members only.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
