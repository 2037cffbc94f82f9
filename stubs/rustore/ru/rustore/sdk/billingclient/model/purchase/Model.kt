/*
 * Stand-ins of the RuStore billing model (ru.rustore.sdk.billingclient.model.purchase), written for this
 * project: the fields the SDK reads, and what the stand-in needs to keep a purchase.
 */
package ru.rustore.sdk.billingclient.model.purchase

enum class PurchaseState { CREATED, INVOICE_CREATED, PAID, CONFIRMED }

data class Purchase(
    val purchaseId: String?,
    val productId: String,
    val invoiceId: String?,
    val orderId: String?,
    var purchaseState: PurchaseState?,
    var subscriptionToken: String? = null,
    val quantity: Int = 1,
    val developerPayload: String? = null,
)

sealed class PaymentResult {
    data class Success(
        val orderId: String?,
        val purchaseId: String,
        val productId: String,
        val invoiceId: String,
        val subscriptionToken: String?,
    ) : PaymentResult()

    data class Cancelled(val purchaseId: String) : PaymentResult()

    data class Failure(
        val purchaseId: String?,
        val invoiceId: String?,
        val orderId: String?,
        val quantity: Int?,
        val productId: String?,
        val errorCode: Int?,
    ) : PaymentResult()
}
