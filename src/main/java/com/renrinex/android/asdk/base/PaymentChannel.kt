package com.renrinex.android.asdk.base

import android.app.Activity
import android.content.Context
import android.net.Uri
import org.json.JSONException

/**
 * 支持外部扩展的内购渠道接口
 */
interface PaymentChannel {

    /**
     * 唯一ID
     */
    val id: Long

    /**
     * SDK初始化检查接口
     *
     * @param channelId 渠道ID
     * @param context   上下文
     * @param config    渠道配置
     */
    @Throws(ChannelInitializeException::class)
    fun init(channelId: Long, context: Context, config: ChannelConfig)

    /**
     * 付款接口
     *
     * @param context   Activity
     * @param payment   内购信息
     * @param callback  内购回调
     */
    @Throws(JSONException::class)
    fun pay(context: Context, payment: Payment, callback: PurchaseCallback)

    /**
     * 确认购买
     */
    fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener)

    /**
     * 应用处于Resume状态时会调用该方法去检查是否有订单需要验证
     */
    fun checkPurchasesNeedRecover()

    /**
     * 激活外部交易页面重新回到应用时会回调这里
     */
    fun onActivityResume(activity: Activity)

    /**
     * 进入激活外部交易页面时会回调这里
     */
    fun onActivityPause(activity: Activity)

    /**
     * 用于支持外部交易页面跳转(如AdyenWeb)
     */
    fun onOutsidePayCallback(context: Context, uri: Uri)
}
