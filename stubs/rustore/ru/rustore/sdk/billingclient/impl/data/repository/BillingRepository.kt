/*
 * Part of the RuStore billing stand-in (not a RuStore class): the rules of a purchase's life. A purchase is
 * CREATED, becomes PAID with a receipt token when the payment sheet answers paid (else it stays CREATED), then
 * CONFIRMED; only unpaid ones can be deleted.
 */
package ru.rustore.sdk.billingclient.impl.data.repository

import ru.rustore.sdk.billingclient.impl.data.datasource.RemoteDataSource
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import java.util.UUID

class BillingRepository(private val source: RemoteDataSource) {

    fun getPurchases(): List<Purchase> = source.list()

    fun create(purchase: Purchase) {
        source.add(purchase)
    }

    fun pay(purchaseId: String): Purchase = find(purchaseId).apply {
        if (source.paid) {
            purchaseState = PurchaseState.PAID
            subscriptionToken = UUID.randomUUID().toString()
        }
    }

    fun confirm(purchaseId: String) {
        val purchase = find(purchaseId)
        check(purchase.purchaseState == PurchaseState.PAID) { "purchase $purchaseId is not paid" }
        purchase.purchaseState = PurchaseState.CONFIRMED
    }

    fun delete(purchaseId: String) {
        val purchase = find(purchaseId)
        check(purchase.purchaseState == PurchaseState.CREATED || purchase.purchaseState == PurchaseState.INVOICE_CREATED) {
            "purchase $purchaseId is ${purchase.purchaseState}"
        }
        source.remove(purchase)
    }

    private fun find(purchaseId: String): Purchase =
        source.list().find { it.purchaseId == purchaseId } ?: throw IllegalStateException("purchase $purchaseId not found")
}
