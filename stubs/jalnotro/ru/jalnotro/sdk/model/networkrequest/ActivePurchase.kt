/*
 * Stand-in of the Jalnotro store SDK's active purchase (ru.jalnotro.sdk.model.networkrequest), written for this
 * project: a paid purchase the app has not acknowledged yet.
 */
package ru.jalnotro.sdk.model.networkrequest

import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.PurchaseUserParams

data class ActivePurchase(
    val order: Order,
    val product: MarketProduct,
    val token: String,
    val purchaseUserParams: PurchaseUserParams?,
    val count: Int = 1,
    val isTest: Boolean = true,
) {
    data class Order(val id: String, val token: String)
}
