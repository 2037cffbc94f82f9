/*
 * Turns the outcome of a purchase confirmation into the resumption of a suspended caller. On
 * success, an IO coroutine marks the purchase confirmed in PurchaseStore and reports it. When that
 * job completes, the continuation is handed to ConfirmCompletionHandler. On failure, the error is
 * logged and reported and the caller resumes at once.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.report.PaymentReporter
import com.renrinex.android.asdk.core.utils.RetryMode
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

internal class ConfirmPurchaseListener(
    private val purchase: Purchase,
    private val source: RetryMode,
    private val continuation: CancellableContinuation<Unit>
) : PurchaseConfirmListener {
    override fun onSucceed(orderId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // A store failure is only logged, so the success report below is still sent.
            try {
                PurchaseStore.markPurchaseConfirmed(purchase)
            } catch (error: Throwable) {
                ASDKManager.logError("${source.name} markPurchaseAsSDKConfirmed, failed", error)
            }

            PaymentReporter.reportSdkConfirmPurchaseResult(purchase, source, null)
            ASDKManager.log.info("${source.name} sdk confirmed purchase: $orderId success.")
        }.invokeOnCompletion(
            ConfirmCompletionHandler(continuation)
        )
    }

    override fun onFailed(throwable: Throwable) {
        ASDKManager.logError("${source.name} sdk confirm purchase: ${purchase.orderId} failed", throwable)
        PaymentReporter.reportSdkConfirmPurchaseResult(purchase, source, throwable)
        // Resumes with Unit instead of an exception, so the caller carries on and learns of the
        // error only through the log and the report.
        continuation.resume(Unit)
    }
}
