package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.api.SdkApiClientCallback

/**
 * Client request of a confirm: the store's active purchases go to ConfirmPurchaseResultHandler, and a
 * client that cannot be had fails the listener.
 */
class ConfirmPurchaseRequest(
    private val listener: PurchaseConfirmListener,
    private val channel: JalnotroChannel,
    private val purchase: Purchase
) : SdkApiClientCallback {
    override fun success(client: SdkApiClient) {
        client.getActivePurchases(ConfirmPurchaseResultHandler(listener, channel, purchase))
    }

    override fun error(throwable: Throwable) {
        listener.onFailed(PaymentChannelInternalError(channel.id, throwable))
    }

    override fun connectInProgress() = Unit
}
