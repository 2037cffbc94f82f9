/*
 * The store behind the Jalnotro SDK stand-in (not a Jalnotro class): this app's catalog and its paid purchases,
 * kept in this process. The pay page answers unpaid and nothing is sold or owned: only code among the tests (or
 * the example, which plays the store) fills the catalog, sets paid or adds purchases.
 */
package ru.jalnotro.sdk

import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import java.util.concurrent.CopyOnWriteArrayList

object JalnotroStandIn {
    /** The pay page's answer: false = the buyer leaves it without paying. */
    @Volatile
    @JvmStatic
    var paid = false

    @JvmStatic
    val products = CopyOnWriteArrayList<MarketProduct>()

    /** Paid and not yet acknowledged. */
    @JvmStatic
    val activePurchases = CopyOnWriteArrayList<ActivePurchase>()
}
