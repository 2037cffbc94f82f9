/*
 * Consume-result callback that reports a "cashier_process" event. It then posts a BillingResult,
 * with a purchase token, through the client to the consume listener.
 */
package com.iap.common.model;

import com.iap.common.util.ErrorMessages;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.d_2;

/**
 * @desc : 消耗订单回调，并上报收银台事件
 */
public final class CashierConsumeCallback extends d_2 {
    public final BillingClientImpl billing;
    /**
     * Token of the purchase being consumed; echoed to the listener only on success.
     */
    public final String purchaseToken;

    public CashierConsumeCallback(BillingClientImpl billingClientImpl, String purchaseToken) {
        this.billing = billingClientImpl;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final void a(String data) {
        billing.reportEvent("cashier_process", ErrorMessages.getMessage(28));
        BillingResult billingResult = billing.resultBuilder.setResponseCode(0).setDebugMessage("consume purchase success").build();
        billing.postConsumeResult(billingResult, purchaseToken);
    }

    @Override
    public final void a(int responseCode, String errorMsg) {
        billing.reportEvent("cashier_process", ErrorMessages.getMessage(29));
        BillingResult billingResult = billing.resultBuilder.setResponseCode(responseCode).setDebugMessage(errorMsg).build();
        // On failure an empty token is sent instead of the stored one, after the failure event is
        // reported.
        billing.postConsumeResult(billingResult, "");
    }
}
