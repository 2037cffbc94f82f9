/*
 * Reports failure to the product listener with the shared NoAvailablePaymentChannelException
 * object, and never calls onSucceed here.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.NoAvailablePaymentChannelException
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product

/**
 * 告知调用方：无可用支付通道。
 */
internal fun notifyNoChannelFailure(listener: ValueGetListener<List<Product>>) {
    listener.onFailed(NoAvailablePaymentChannelException)
}
