/*
 * Loads every stored purchase that still needs confirming and confirms each one through
 * ASDKManager, tagged with the given retry mode. Any failure, including a missing database, stops
 * the loop. The failure is then logged and reported against order id "all".
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.report.PaymentReporter
import com.renrinex.android.asdk.core.utils.RetryMode

internal suspend fun confirmAllPurchases(source: RetryMode) {
    try {
        // A null database is thrown so that it reaches the same catch path as other failures.
        val localDb =
            PurchaseStore.database ?: throw IllegalArgumentException("Failed requirement.")

        localDb
            .purchaseDao()
            .listPurchasesNeedConfirm()
            .map { it.toPurchase() }.forEach { purchase: Purchase ->
                ASDKManager.confirm(purchase, source)
            }
    } catch (ex: Throwable) {
        ASDKManager.log.warn(
            "${source.name} confirmAllPurchases error. ${ex.javaClass.name}",
            ex.message
        )
        PaymentReporter.reportStartConfirmPurchase(
            orderId = "all",
            payChannelId = ASDKManager.channelManager.getSelectedChannelId(),
            e = ex
        )
    }
}
