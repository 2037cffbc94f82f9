/*
 * Wraps the caller's PublicPurchaseListener for one purchase and forwards the result to it first.
 * It then reports the result, closes DialogActivity and asks the selected channel to check for
 * purchases needing recovery. Last, it clears ASDKManager.pendingOrderId.
 */
package com.renrinex.android.asdk.core

import android.content.Context
import com.renrinex.android.asdk.base.PublicPurchaseListener
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException

internal class PurchaseProductListener(
    private val listener: PublicPurchaseListener,
    private val productId: String,
    private val context: Context,
    private val orderId: String
) : PublicPurchaseListener {
    /**
     * The orderId parameter shadows the constructor's orderId, so success is reported with the id
     * the callback delivers.
     */
    override fun onSucceed(orderId: String) {
        listener.onSucceed(orderId)
        ASDKManager.reportSuccess(orderId, productId, emptyList())
        ASDKManager.log.info("purchase success $orderId.")
        DialogActivity.dismiss()
        ASDKManager.channelManager.selectedChannel?.id?.let {
            ASDKManager.channelManager.getChannel(it)?.checkPurchasesNeedRecover()
        }
        ASDKManager.pendingOrderId = ""
    }

    override fun onFailed(error: Throwable) {
        // Only the direct cause is checked, so a RuStoreNotInstalledException thrown as the error
        // itself, or nested deeper, shows no dialog.
        if (error.cause is RuStoreNotInstalledException) {
            ASDKManager.showRuStoreNotInstalledDialog(context)
        }
        listener.onFailed(error)
        ASDKManager.log.info("purchase error ${error.javaClass.name} ${error.message}.")
        DialogActivity.dismiss()
        ASDKManager.reportPurchaseFailed(orderId, productId, error)
        ASDKManager.channelManager.selectedChannel?.id?.let {
            ASDKManager.channelManager.getChannel(it)?.checkPurchasesNeedRecover()
        }
        ASDKManager.pendingOrderId = ""
    }
}
