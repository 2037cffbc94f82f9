package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Xiaomi billing API (not served by any registry), called members only.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
