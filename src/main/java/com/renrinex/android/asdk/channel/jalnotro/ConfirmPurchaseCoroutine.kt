/*
 * Confirms a purchase against the store's list of active purchases. A purchase found there is
 * acknowledged through the store SDK. One not found counts as done only if isPurchaseConfirmed
 * returns true. Success reports the SDK's own orderId, and failures reach the listener as a
 * PaymentChannelInternalError tagged with this channel's id.
 */
package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmException
import com.renrinex.android.asdk.base.PurchaseConfirmListener

import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase

/**
 * Each branch reports to the listener exactly once. An exception thrown by acknowledgePurchase
 * fails the listener.
 */
suspend fun JalnotroChannel.confirmPurchaseCoroutine(result: SdkRequestResult<Array<ActivePurchase>>,
                                                     purchase: Purchase, listener: PurchaseConfirmListener) {

    val activePurchases = (result as SdkRequestResult.Success<Array<ActivePurchase>>).value
    // Store orders are matched by their id against channelOrderId, and the first match is used.
    val foundPurchase = activePurchases.find { it.order.id == purchase.channelOrderId }
    if (foundPurchase != null) {
        val newResult = NewPurchaseResult.from(foundPurchase)
        try {
            // A thrown acknowledgement returns early, so onSucceed below runs only after
            // acknowledgement completes.
            SdkApiClientDispatcher.get().acknowledgePurchase(newResult)
        } catch (e: Exception) {
            return listener.onFailed(PaymentChannelInternalError(id, e))
        }
        listener.onSucceed(purchase.orderId)
    } else {
        // Not among the active purchases: ask the server whether it was already confirmed
        val isConfirmed = isPurchaseConfirmed(purchase)
        if (isConfirmed) {
            listener.onSucceed(purchase.orderId)
        }else {
            val error = PurchaseConfirmException("Purchase of order '${purchase.orderId}' no need confirm or not existing.")
            listener.onFailed(PaymentChannelInternalError(id, error))
        }
    }
}
