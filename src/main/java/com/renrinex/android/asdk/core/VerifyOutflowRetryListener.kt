/*
 * Reposts a verification retry task on the main handler one minute after each failure, and stops
 * once the task's retryCount reaches 10. Success needs no action.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener

internal class VerifyOutflowRetryListener(private val task: ASDKManager.VerifyOutflowRetryTask) : PublicPurchaseListener {
    override fun onSucceed(orderId: String) {
        // do nothing
    }

    override fun onFailed(error: Throwable) {
        if (task.retryCount < 10) {
            ASDKManager.mainHandler.postDelayed(task, 60000L)
            task.retryCount++
        }
    }
}
