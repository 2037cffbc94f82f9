/*
 * Handles the store's answer to an active-purchases request made while confirming a purchase. An
 * error result goes straight to the listener as a PaymentChannelInternalError carrying the channel
 * id. A success result is passed, together with the purchase and listener, to the channel's
 * confirmPurchaseCoroutine in a new IO coroutine.
 */
package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase

class ConfirmPurchaseResultHandler(
    private val listener: PurchaseConfirmListener,
    private val channel: JalnotroChannel,
    private val purchase: Purchase
) : (SdkRequestResult<Array<ActivePurchase>>) -> Unit {
    override fun invoke(result: SdkRequestResult<Array<ActivePurchase>>) {
        when (result) {
            is SdkRequestResult.Error -> {
                listener.onFailed(PaymentChannelInternalError(channel.id, result.error))
            }
            is SdkRequestResult.Success -> {
                CoroutineScope(Dispatchers.IO).launch {
                    channel.confirmPurchaseCoroutine(result, purchase, listener)
                }
            }
        }
    }
}
