/*
 * Declares the SDK's exception types under one open base class, which carries a message and an
 * optional cause and is marked with ASDKPublic. Each subclass fixes its message text from the
 * channel id, order id, product id or message it is given. Some also keep the underlying cause.
 * CloseChannelSelectDialogException exists as a single shared object.
 */
package com.renrinex.android.asdk.base

/**
 * SDK 异常基类
 */
open class ASDKException(message: String?, cause: Throwable? = null) : Exception(message, cause), ASDKPublic

/** SDK 未初始化或初始化失败 */
class ASDKNotInitializedException(msg: String) : ASDKException("ASDK not initialized: $msg")

/** 初始化时校验应用签名失败 */
class InitContextCheckException(msg: String) : ASDKException(msg)

/** 渠道初始化失败 */
class ChannelInitializeException : ASDKException("channel initialize failed")

/** 渠道创建失败 */
class PayChannelCreateFailed(channelId: Long) : ASDKException("pay channel create failed: $channelId")

/** 找不到渠道 */
class PayChannelsNotFoundException(channelId: Long) : ASDKException("pay channel not found: $channelId")

/** 没有可用的支付渠道 */
object NoAvailablePaymentChannelException : ASDKException("no available payment channel")

/** 渠道内部错误 */
class PaymentChannelInternalError(channelId: Long, cause: Throwable?) :
    ASDKException("payment channel $channelId internal error", cause)

/** 用户取消支付 */
class PaymentCanceledException(orderId: String, cause: Throwable?) :
    ASDKException("payment of order '$orderId' canceled", cause)

/** 支付失败 */
class PayFailedException(orderId: String) : ASDKException("payment of order '$orderId' failed")

/** 关闭渠道选择对话框 */
class CloseChannelSelectDialogException private constructor() : ASDKException("channel select dialog closed") {
    /**
     * The private constructor together with this field gives exactly one instance, so a closed
     * dialog can be recognised by identity as well as by type.
     */
    companion object {
        /**
         * Makes INSTANCE a plain static field for Java callers, read as
         * CloseChannelSelectDialogException.INSTANCE with no getter or Companion access.
         */
        @JvmField
        val INSTANCE = CloseChannelSelectDialogException()
    }
}

/** 订单已存在 */
class OrderAlreadyExistException(orderId: String) : ASDKException("order '$orderId' already exists")

/** 订单创建失败 */
class OrderCreateFailedException(orderId: String, cause: Throwable?) :
    ASDKException("order '$orderId' create failed", cause)

/** 订单不存在 */
class OrderNotFoundException(orderId: String) : ASDKException("order '$orderId' not found")

/** 商品不存在 */
class ProductNotFoundException(productId: String) : ASDKException("product '$productId' not found")

/** 确认购买失败 */
class PurchaseConfirmException(msg: String) : ASDKException(msg)

/** 登录结果查询超时 */
class LoginTimeOutException : ASDKException("login result not found")

/** 登录等待超时 */
class LoginAutoTimeOutException : ASDKException("login timed out")
