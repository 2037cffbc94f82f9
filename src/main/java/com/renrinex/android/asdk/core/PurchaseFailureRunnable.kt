/*
 * Passes a stored error to the listener's onFailed when it runs.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener

/**
 * 在主线程把支付失败交给购买回调
 */
internal class PurchaseFailureRunnable(
    private val listener: PublicPurchaseListener,
    private val error: Throwable
) : Runnable {
    override fun run() {
        listener.onFailed(error)
    }
}
