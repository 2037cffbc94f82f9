/*
 * Suspend callable asking ASDKManager.runAfterInit to confirm all purchases with RetryMode.Retry.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.utils.RetryMode

class ConfirmAllPurchasesLambda {
    suspend operator fun invoke() {
        ASDKManager.runAfterInit { confirmAllPurchases(RetryMode.Retry) }
    }
}
