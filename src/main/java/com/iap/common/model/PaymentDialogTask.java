/*
 * Runnable that tells the purchases-updated listener the payment dialog is being shown, by sending
 * code 10 with an empty purchase list.
 */
package com.iap.common.model;

import com.xiaomi.billingclient.api.BillingResult;

import java.util.Collections;

public final class PaymentDialogTask implements Runnable {
    public final BillingClientImpl billing;

    public PaymentDialogTask(BillingClientImpl billingClientImpl) {
        this.billing = billingClientImpl;
    }

    @Override
    public final void run() {
        BillingResult paying = billing.resultBuilder.setResponseCode(10).setDebugMessage("show payment dialog").build();
        // The listener has no null check here, so it must be set before this runs.
        billing.purchasesUpdatedListener.onPurchasesUpdated(paying, Collections.emptyList());
    }
}
