package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Xiaomi billing API (not served by any registry), called members only.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
