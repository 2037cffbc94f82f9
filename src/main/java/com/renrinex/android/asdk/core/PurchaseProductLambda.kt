/*
 * Suspend callable capturing a purchase request's listener, order, product, user, context and
 * extra info, then forwarding them unchanged and in that order to
 * ASDKManager.purchaseProductAfterInitSuccess when invoked.
 */
package com.renrinex.android.asdk.core

import android.content.Context

import com.renrinex.android.asdk.base.PublicPurchaseListener

class PurchaseProductLambda(
    private val listener: PublicPurchaseListener,
    private val orderId: String,
    private val productId: String,
    private val userId: String,
    private val context: Context,
    private val extInfo: String,
) {
    suspend operator fun invoke() {
        ASDKManager.purchaseProductAfterInitSuccess(
            listener,
            orderId,
            productId,
            userId,
            context,
            extInfo,
        )
    }
}
