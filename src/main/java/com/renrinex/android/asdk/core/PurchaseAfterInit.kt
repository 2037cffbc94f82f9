/*
 * Starts a purchase only after SDK init has succeeded. If the cached init result is a failure, it
 * calls initContext again. On success it runs the purchase on an IO coroutine. On failure it
 * reports not-initialized to the listener on the main thread. Otherwise it goes straight to
 * purchaseProductAfterInitSuccess.
 */
package com.renrinex.android.asdk.core

import android.content.Context
import com.renrinex.android.asdk.base.PublicPurchaseListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun purchaseAfterInit(
    listener: PublicPurchaseListener,
    orderId: String,
    productId: String,
    userId: String,
    context: Context,
    extInfo: String
) {
    val cacheSucc = ASDKManager.initContextSucceeded
    if (!cacheSucc) {
        ASDKManager.log.info("purchasing init error: ${ASDKManager.lastInitError?.message}, need retry init.")

        // TODO 进行初始化， 这里应该是会重试一次， 如果还是失败，直接通知purchase失败
        ASDKManager.initContext {
            ASDKManager.log.info("purchasing retry init result: $it")
            if (it) {
                CoroutineScope(Dispatchers.IO).launch {
                    PurchaseProductLambda(listener, orderId, productId, userId, context, extInfo)()
                }
            } else {
                ASDKManager.log.warn("purchasing retry init fail,${ASDKManager.lastInitError?.javaClass?.name} ${ASDKManager.lastInitError?.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    notifyNotInitializedPurchase(listener)
                }
            }
        }
        // The retry result arrives in the callback, so this returns without waiting, and the
        // purchase never also takes the direct path below.
        return
    }

    ASDKManager.purchaseProductAfterInitSuccess(
        listener,
        orderId,
        productId,
        userId,
        context,
        extInfo
    )
}
