/*
 * Adapts a payment channel's purchase callback to a suspended coroutine. Each outcome is logged,
 * then reported through PaymentReporter with the currently selected channel id. The waiting
 * continuation then resumes with the Purchase on success or with null on failure. Failures are
 * also posted to the main thread for the public listener.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.PurchaseCallback
import com.renrinex.android.asdk.core.report.PaymentReporter
import com.renrinex.android.asdk.core.thread.HandlerHolder
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ChannelPurchaseCallback(
    private val channelId: Long,
    private val productId: String,
    private val orderId: String,
    private val continuation: CancellableContinuation<Purchase?>,
    private val listener: PublicPurchaseListener
) : PurchaseCallback {
    override fun onSucceed(purchase: Purchase) {
        ASDKManager.log.info("channel $channelId pay success, ${purchase.orderId}")
        PaymentReporter.reportPaymentResult(
            productId = productId,
            orderId = orderId,
            payChannelId = ASDKManager.channelManager.getSelectedChannelId(),
            e = null
        )
        // Resuming comes last, so the report is sent before the caller continues. Only one of the
        // two callbacks may fire, since resuming the same continuation twice throws.
        continuation.resume(purchase)
    }

    override fun onFailed(error: Throwable) {
        ASDKManager.log.warn("channel $channelId pay fail:${error.javaClass.name}, msg: ${error.message}.")
        HandlerHolder.getMainHandler().post(PurchaseFailureRunnable(listener, error))
        PaymentReporter.reportPaymentResult(
            productId = productId,
            orderId = orderId,
            payChannelId = ASDKManager.channelManager.getSelectedChannelId(),
            e = error
        )
        continuation.resume(null)
    }
}
