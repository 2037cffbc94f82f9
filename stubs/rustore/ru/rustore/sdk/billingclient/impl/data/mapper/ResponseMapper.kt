/*
 * Part of the RuStore billing stand-in (not a RuStore class): a purchase after the payment sheet, as the
 * PaymentResult the app receives.
 */
package ru.rustore.sdk.billingclient.impl.data.mapper

import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState

class ResponseMapper {
    fun toPaymentResult(purchase: Purchase): PaymentResult = if (purchase.purchaseState == PurchaseState.PAID) {
        PaymentResult.Success(
            purchase.orderId, purchase.purchaseId!!, purchase.productId, purchase.invoiceId!!, purchase.subscriptionToken
        )
    } else {
        PaymentResult.Cancelled(purchase.purchaseId!!)
    }
}
