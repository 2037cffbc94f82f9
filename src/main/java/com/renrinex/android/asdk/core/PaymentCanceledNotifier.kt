/*
 * Fails a purchase with PaymentCanceledException for the given order, with closing the channel
 * selection dialog as the cause.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.CloseChannelSelectDialogException
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PublicPurchaseListener

internal fun notifyPaymentCanceled(listener: PublicPurchaseListener, orderId: String) {
    listener.onFailed(
        PaymentCanceledException(
            orderId,
            CloseChannelSelectDialogException.INSTANCE
        )
    )
}
