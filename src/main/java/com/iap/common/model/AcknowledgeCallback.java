/*
 * Turns the outcome of an acknowledge-purchase request into a BillingResult. It hands that result
 * to the shared client, which posts it to the app's acknowledge listener.
 */
package com.iap.common.model;

import com.iap.common.listener.ResponseCallback;
import com.xiaomi.billingclient.api.BillingResult;

/**
 * @desc : 确认订单回调
 */
public final class AcknowledgeCallback implements ResponseCallback {
    public final BillingClientImpl billing;

    public AcknowledgeCallback(BillingClientImpl billingClientImpl) {
        this.billing = billingClientImpl;
    }

    @Override
    public final void onSuccess(String data) {
        // Success always uses code 0; the data string from the service is ignored.
        BillingResult billingResult = billing.resultBuilder.setResponseCode(0).setDebugMessage("acknowledge purchase success").build();
        billing.postAcknowledgeResult(billingResult);
    }

    @Override
    public final void onFailure(int responseCode, String errorMsg) {
        // The service's code and message are passed through unchanged.
        BillingResult billingResult = billing.resultBuilder.setResponseCode(responseCode).setDebugMessage(errorMsg).build();
        billing.postAcknowledgeResult(billingResult);
    }
}
