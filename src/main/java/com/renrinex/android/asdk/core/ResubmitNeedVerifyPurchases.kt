/*
 * Loads every stored purchase with status code 1 and submits each one for verification again under
 * RetryMode.Retry, each with its own listener.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.utils.RetryMode

suspend fun resubmitNeedVerifyPurchases() {
    ASDKManager.log.info("resubmitNeedVerifyPurchases")
    val database = PurchaseStore.database
    // Throws IllegalArgumentException if PurchaseStore has no database yet.
    require(database != null)
    database.purchaseDao()
        .listPurchasesWithStatus(1)
        .map {
            it.toPurchase()
        }
        .forEach {
            ASDKManager.verifyPurchase(it, RetryMode.Retry, ResubmitNeedVerifyPurchasesListener(), false)
        }
}
