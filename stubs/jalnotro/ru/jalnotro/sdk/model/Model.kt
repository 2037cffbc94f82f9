/*
 * Stand-ins of the Jalnotro store SDK's model (ru.jalnotro.sdk.model), written for this project from the fields
 * the SDK reads and the stand-in needs.
 */
package ru.jalnotro.sdk.model

import ru.jalnotro.sdk.model.networkrequest.ActivePurchase

class SdkApiOptions private constructor(val appId: String, val logsUsing: Boolean, val analyticsEnable: Boolean) {
    class Builder(private val appId: String) {
        private var logsUsing = false
        private var analyticsEnable = true
        fun setLogsUsing(enabled: Boolean) = apply { logsUsing = enabled }
        fun setAnalyticsEnable(enabled: Boolean) = apply { analyticsEnable = enabled }
        fun build() = SdkApiOptions(appId, logsUsing, analyticsEnable)
    }
}

/** A product of the store's catalog for this app. */
data class MarketProduct(val productId: String, val productGuid: String, val productType: String)

class MarketProductsFilter(val productIds: List<String>)

data class PurchaseUserParams(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)

sealed class SdkRequestResult<out T> {
    class Success<T>(val value: T) : SdkRequestResult<T>()
    class Error(val error: Throwable) : SdkRequestResult<Nothing>()
}

sealed class NewPurchaseResult {
    data class Success(
        val orderId: String,
        val orderToken: String,
        val token: String,
        val count: Int,
        val isTest: Boolean,
        val productId: String,
        val productGuid: String,
        val productType: String,
        val purchaseUserParams: PurchaseUserParams?,
    ) : NewPurchaseResult()

    companion object {
        @JvmStatic
        fun from(purchase: ActivePurchase): NewPurchaseResult = Success(
            purchase.order.id, purchase.order.token, purchase.token, purchase.count, purchase.isTest,
            purchase.product.productId, purchase.product.productGuid, purchase.product.productType,
            purchase.purchaseUserParams,
        )
    }
}

data class BazarUser(val msisdn: String, val token: String, val ssoGuid: String?)
