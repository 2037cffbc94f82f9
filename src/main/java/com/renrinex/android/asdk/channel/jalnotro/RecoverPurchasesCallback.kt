/*
 * Gets the store's active purchases from a ready client, turns each into a Purchase and passes the
 * list to ASDKManager.tryRecoverPurchases. A failed client request is only logged, and nothing is
 * recovered then.
 */
package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import org.json.JSONObject
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.api.SdkApiClientCallback
import ru.jalnotro.sdk.model.SdkRequestResult

/**
 * Hands the store's active (paid, unacknowledged) purchases to recovery. Our orderId is the
 * purchase's obfuscatedAccountId; product, user and price come from the server's order.
 */
class RecoverPurchasesCallback(private val channel: JalnotroChannel) : SdkApiClientCallback {
    private val logger = LoggerFactory.getLogger("AChannel")

    override fun success(client: SdkApiClient) {
        client.getActivePurchases { result ->
            if (result !is SdkRequestResult.Success) return@getActivePurchases
            // Each store purchase gives one Purchase, and an empty list still reaches
            // tryRecoverPurchases.
            val purchases = result.value.map { p ->
                val data = JSONObject()
                data.put("orderId", p.order.id)
                data.put("orderToken", p.order.token)
                data.put("productId", p.product.productId)
                // orderId is empty when the purchase has no user params, and createTime is the
                // moment of recovery, not of payment.
                Purchase(
                    orderId = p.purchaseUserParams?.obfuscatedAccountId ?: "",
                    productId = "",
                    userId = "",
                    price = "",
                    token = p.order.token,
                    channelId = channel.id,
                    channelOrderId = p.order.id,
                    channelExtraData = data.toString(),
                    createTime = System.currentTimeMillis()
                )
            }
            ASDKManager.tryRecoverPurchases(channel, purchases)
        }
    }

    override fun error(throwable: Throwable) {
        logger.error("recover: request client failed", throwable)
    }

    override fun connectInProgress() = Unit
}
