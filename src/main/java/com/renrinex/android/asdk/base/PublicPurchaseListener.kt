package com.renrinex.android.asdk.base

/**
 * 内购结果回调
 */
interface PublicPurchaseListener : ASDKPublic {

    /** 内购成功，orderId 为商户订单ID */
    fun onSucceed(orderId: String)

    /** 内购失败 */
    fun onFailed(error: Throwable)
}
