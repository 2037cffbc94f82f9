/*
 * The RuStore server as the billing stand-in sees it (not a RuStore class): this app's purchases, kept in this
 * process. The payment sheet answers unpaid and no purchase is held: only code among the tests sets paid or adds
 * purchases.
 */
package ru.rustore.sdk.billingclient.impl.data.datasource

import ru.rustore.sdk.billingclient.model.purchase.Purchase
import java.util.Collections

class RemoteDataSource {
    val paid: Boolean get() = Companion.paid

    fun list(): List<Purchase> = synchronized(purchases) { purchases.toList() }
    fun add(purchase: Purchase) = purchases.add(purchase)
    fun remove(purchase: Purchase) = purchases.remove(purchase)

    companion object {
        /** The payment sheet's answer: false = the buyer leaves it without paying. */
        @Volatile
        var paid = false

        val purchases: MutableList<Purchase> = Collections.synchronizedList(mutableListOf())
    }
}
