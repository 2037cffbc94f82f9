package com.renrinex.android.asdk.channel.jalnotro

import ru.jalnotro.sdk.model.NewPurchaseResult

/**
 * Hands every purchase the store reports to the channel, which matches it with the pending payment.
 */
class NewPurchaseListener(private val channel: JalnotroChannel) : (NewPurchaseResult) -> Unit {
    override fun invoke(result: NewPurchaseResult) {
        channel.processNewPurchase(result)
    }
}
