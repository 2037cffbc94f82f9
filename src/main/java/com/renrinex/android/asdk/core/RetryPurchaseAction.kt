/*
 * Suspends until ASDKManager confirms the one purchase in RetryMode.Retry.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.utils.RetryMode

class RetryPurchaseAction(private val purchase: Purchase) {

    suspend operator fun invoke() {
        ASDKManager.confirm(purchase, RetryMode.Retry)
    }
}
