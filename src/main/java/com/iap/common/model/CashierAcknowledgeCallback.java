/*
 * Acknowledge-result callback that first reports a "cashier_process" event. It then hands a
 * BillingResult to the client for posting to the acknowledge listener.
 */
package com.iap.common.model;

import com.iap.common.util.ErrorMessages;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.d_2;

/**
 * @desc : 确认订单回调，并上报收银台事件
 */
public final class CashierAcknowledgeCallback extends d_2 {
    public final BillingClientImpl billing;

    public CashierAcknowledgeCallback(BillingClientImpl billingClientImpl) {
        this.billing = billingClientImpl;
    }

    @Override
    public final void a(String data) {
        // The success data is ignored; success and failure report different event messages before
        // the result is posted.
        billing.reportEvent("cashier_process", ErrorMessages.getMessage(26));
        BillingResult billingResult = billing.resultBuilder.setResponseCode(0).setDebugMessage("acknowledge purchase success").build();
        billing.postAcknowledgeResult(billingResult);
    }

    @Override
    public final void a(int responseCode, String errorMsg) {
        // Reports the failure event, then forwards the service's code and message unchanged.
        billing.reportEvent("cashier_process", ErrorMessages.getMessage(27));
        BillingResult billingResult = billing.resultBuilder.setResponseCode(responseCode).setDebugMessage(errorMsg).build();
        billing.postAcknowledgeResult(billingResult);
    }
}
