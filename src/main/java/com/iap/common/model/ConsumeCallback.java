/*
 * Converts a consume outcome into a BillingResult and posts it, with a token, through the client
 * to the consume listener, without reporting any event.
 */
package com.iap.common.model;

import com.iap.common.listener.ResponseCallback;
import com.xiaomi.billingclient.api.BillingResult;

/**
 * @desc : 消耗订单回调
 */
public final class ConsumeCallback implements ResponseCallback {
    public final BillingClientImpl billing;
    /**
     * Used only on the success path.
     */
    public final String purchaseToken;

    public ConsumeCallback(BillingClientImpl billingClientImpl, String purchaseToken) {
        this.billing = billingClientImpl;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final void onSuccess(String data) {
        // Success always uses code 0; the data string is not used.
        BillingResult billingResult = billing.resultBuilder.setResponseCode(0).setDebugMessage("consume purchase success").build();
        billing.postConsumeResult(billingResult, purchaseToken);
    }

    @Override
    public final void onFailure(int responseCode, String errorMsg) {
        BillingResult billingResult = billing.resultBuilder.setResponseCode(responseCode).setDebugMessage(errorMsg).build();
        // purchaseToken 为空
        billing.postConsumeResult(billingResult, "");
    }
}
