/*
 * Callback pair for a channel's purchase confirmation: the order id on success, the error
 * otherwise.
 */
package com.renrinex.android.asdk.base

/**
 * 渠道确认购买结果回调
 */
interface PurchaseConfirmListener {

    fun onSucceed(orderId: String)

    fun onFailed(error: Throwable)
}
