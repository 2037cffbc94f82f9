/*
 * Suspend callable holding a product-list listener and an error; invoking it passes that error to
 * onFailed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product

class FailureNotifyLambda(
    private val listener: ValueGetListener<List<Product>>,
    private val e: Throwable
) {
    suspend operator fun invoke() {
        listener.onFailed(e)
    }
}
