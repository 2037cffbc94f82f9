package com.renrinex.android.asdk.core.database

import com.renrinex.android.asdk.base.Purchase

/**
 * The purchase database that init opens, and the state changes the purchase flow makes on it.
 * Every call blocks, so callers run it off the main thread.
 */
object PurchaseStore {
    @Volatile
    var database: SDKDatabase? = null

    private val dao: PurchaseDao
        get() = requireNotNull(database).purchaseDao()

    /** Saves or replaces the purchase with status 1 (needs verify) or 2 (waits for confirm). */
    fun savePurchase(purchase: Purchase, status: Int) = dao.insert(PurchaseEntity.from(purchase, status))

    fun onPurchaseVerified(purchase: Purchase) = dao.updateStatus(purchase.orderId, 2)

    fun markPurchaseConfirmed(purchase: Purchase) = dao.updateConfirmStatus(purchase.orderId, 1)

    fun loadPurchasesNeedConfirm(): List<Purchase> = dao.listPurchasesNeedConfirm().map { it.toPurchase() }

    /** Paid purchases that are not verified yet. */
    fun loadPaidPurchases(): List<Purchase> = dao.listPurchasesWithStatus(1).map { it.toPurchase() }
}
