/*
 * Stand-in of the Jalnotro store SDK's client (ru.jalnotro.sdk.api), written for this project: the catalog, the
 * pay page (PayActivity) and the active purchases of the in-process store of JalnotroStandIn.
 */
package ru.jalnotro.sdk.api

import android.content.Context
import android.content.Intent
import ru.jalnotro.sdk.JalnotroStandIn
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.presentation.PayActivity
import java.util.UUID
import java.util.concurrent.CancellationException

class SdkApiClient internal constructor(private val context: Context, private val dispatcher: SdkApiClientDispatcherImpl) {

    internal fun marketProducts(filter: MarketProductsFilter): List<MarketProduct> =
        JalnotroStandIn.products.filter { it.productId in filter.productIds }

    fun getActivePurchases(callback: (SdkRequestResult<Array<ActivePurchase>>) -> Unit) {
        callback(SdkRequestResult.Success(JalnotroStandIn.activePurchases.toTypedArray()))
    }

    /**
     * Opens the pay page. A paid purchase reaches the new-purchase listeners; a page left unpaid, or one that
     * cannot open, reaches onError.
     */
    fun startBuyingProductActivityForResult(product: MarketProduct, params: PurchaseUserParams, onError: (Throwable) -> Unit) {
        val requestId = UUID.randomUUID().toString()
        PayActivity.pending[requestId] = { paid ->
            if (paid) {
                val purchase = ActivePurchase(
                    ActivePurchase.Order(UUID.randomUUID().toString(), UUID.randomUUID().toString()),
                    product, UUID.randomUUID().toString(), params
                )
                JalnotroStandIn.activePurchases += purchase
                dispatcher.notifyNewPurchase(NewPurchaseResult.from(purchase))
            } else {
                onError(CancellationException("payment of ${product.productId} cancelled"))
            }
        }
        try {
            context.startActivity(
                Intent(context, PayActivity::class.java)
                    .putExtra(PayActivity.REQUEST_ID, requestId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            PayActivity.pending.remove(requestId)
            onError(e)
        }
    }
}
