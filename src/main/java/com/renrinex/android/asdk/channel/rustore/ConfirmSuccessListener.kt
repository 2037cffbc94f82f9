/*
 * Success callback of a store confirm: it reports our orderId to the listener, then resumes the
 * suspended confirm with that same id.
 */
package com.renrinex.android.asdk.channel.rustore

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import kotlinx.coroutines.CancellableContinuation
import ru.rustore.sdk.core.tasks.OnSuccessListener
import kotlin.coroutines.resume

/**
 * Reports the confirmed purchase by our orderId and resumes confirmPurchase's coroutine with it.
 */
internal class ConfirmSuccessListener(
    private val continuation: CancellableContinuation<String>,
    private val purchase: Purchase,
    private val listener: PurchaseConfirmListener,
) : OnSuccessListener<Unit> {
    override fun onSuccess(result: Unit) {
        // The listener is called before resume, so its callback comes first.
        listener.onSucceed(purchase.orderId)
        continuation.resume(purchase.orderId)
    }
}
