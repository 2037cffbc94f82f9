/*
 * Records a completed channel payment with its token and channel order ID, in the form that
 * PaymentChannel.confirmPurchase takes. create copies the order fields from a Payment, starts
 * status and confirmStatus at 0 and stamps the current time.
 */
package com.renrinex.android.asdk.base

import com.renrinex.android.asdk.core.utils.DateFormatHolder
import java.text.SimpleDateFormat

/**
 * 内购信息
 */
class Purchase(
    /**
     * 订单ID
     */
    val orderId: String,

    /**
     * 商品ID
     */
    val productId: String,
    /**
     * 商户用户ID
     */
    val userId: String,
    /**
     * 用户付款金额
     */
    val price: String,

    /**
     * 购买唯一token
     */
    val token: String,

    /**
     * 渠道ID
     */
    val channelId: Long,

    /**
     * 渠道订单ID
     */
    val channelOrderId: String,

    /**
     * 发货状态
     */
    val status: Int = 0,

    /**
     * 验证状态
     */
    val confirmStatus: Int = 0,

    /**
     * 渠道额外数据
     */
    val channelExtraData: String?,

    /**
     * 创建时间
     */
    val createTime: Long

) : ASDKPublic {

    override fun toString(): String {
        // Formats createTime with the format object from DateFormatHolder. It then puts product
        // and price, user, token, channel order ID and channel extra data on separate lines.
        return "${(DateFormatHolder.dateFormat.get() as SimpleDateFormat).format(createTime)}\nproductId:$productId, price:$price\nuserId:$userId\ntoken:$token\nchannelOrderId:$channelOrderId\nchannelExtraData:$channelExtraData"
    }

    companion object {
        fun create(
            payment: Payment,
            token: String,
            channelOrderId: String,
            channelExtraData: String?
        ): Purchase {
            // channelExtraData may be null and is passed through unchanged. createTime comes from
            // System.currentTimeMillis at the moment create runs.
            return Purchase(
                orderId = payment.orderId,
                productId = payment.productId,
                userId = payment.userId,
                price = payment.price,
                token = token,
                channelId = payment.channelId,
                channelOrderId = channelOrderId,
                status = 0,
                confirmStatus = 0,
                channelExtraData = channelExtraData,
                createTime = System.currentTimeMillis()
            )
        }
    }
}
