package com.renrinex.android.asdk.base

/**
 * 内购回调接口
 */
interface PurchaseCallback {

    /**
     * 内购付款成功后，回调该方法验证并确认发货（含游戏内发货）
     */
    fun onSucceed(purchase: Purchase)

    /**
     * 内购付款失败后，回调该方法提示用户付款失败原因
     */
    fun onFailed(error: Throwable)
}
