/*
 * Only logs resubmit outcomes: the order id on success, the error message on failure.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener

/**
 * 重新提交校验的结果只记录日志，失败的购买留待下次初始化再提交
 */
internal class ResubmitNeedVerifyPurchasesListener : PublicPurchaseListener {
    override fun onSucceed(orderId: String) {
        ASDKManager.log.info("resubmit verify succeed: $orderId")
    }

    override fun onFailed(error: Throwable) {
        // A null message is logged as "null".
        ASDKManager.log.warn("resubmit verify failed: ${error.message}")
    }
}
