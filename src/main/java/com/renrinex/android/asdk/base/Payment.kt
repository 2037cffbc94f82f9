/*
 * Describes one order to be paid through a payment channel and lets it be passed as a Parcelable.
 * writeToParcel writes the eight fields in constructor order, and PaymentCreator reads them back
 * in that same order, so the two must change together. equals and hashCode cover all eight fields.
 * payUrl is the only mutable field, and useAdyenPay overwrites it.
 */
package com.renrinex.android.asdk.base

import android.os.Parcel
import android.os.Parcelable

/**
 * 支付信息
 */
class Payment(
    /**
     * 渠道ID
     */
    val channelId: Long,

    /**
     * 订单ID
     */
    val orderId: String,

    /**
     * 商品ID
     */
    val productId: String,

    /**
     * 渠道商品ID
     */
    val channelProductId: String,

    /**
     * 商户用户ID
     */
    val userId: String,

    /**
     * 用户付款金额
     */
    val price: String,

    /**
     * 付款地址
     */
    var payUrl: String?,

    /**
     * 自定义的数据回传给支付回调接口
     */
    val customData: String?
) : Parcelable {

    /**
     * 设置使用adyen pay付款
     */
    fun useAdyenPay() {
        // Replaces any payUrl set earlier. Because payUrl takes part in equals and hashCode, both
        // results change after this call.
        this.payUrl = "https://open.paygate.example/adyen-pay"
    }

    override fun hashCode(): Int {
        // Combines the fields with a multiplier of 31, and the nullable payUrl and customData add
        // 0 when null.
        var result = channelId.hashCode()
        result = 31 * result + orderId.hashCode()
        result = 31 * result + productId.hashCode()
        result = 31 * result + channelProductId.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + (payUrl?.hashCode() ?: 0)
        result = 31 * result + (customData?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(channelId)
        out.writeString(orderId)
        out.writeString(productId)
        out.writeString(channelProductId)
        out.writeString(userId)
        out.writeString(price)
        // writeString accepts null, which lets the two nullable fields survive the round trip.
        out.writeString(payUrl)
        out.writeString(customData)
    }

    class PaymentCreator : Parcelable.Creator<Payment?> {
        override fun createFromParcel(`in`: Parcel): Payment {
            // Reads in exactly the write order. The five required strings are asserted non-null
            // with !!, so a null in any of them throws, while payUrl and customData may come back
            // null.
            return Payment(
                `in`.readLong(),
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString(),
                `in`.readString()
            )
        }

        override fun newArray(size: Int): Array<Payment?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Payment?> = PaymentCreator()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Payment) return false

        if (channelId != other.channelId) return false
        if (orderId != other.orderId) return false
        if (productId != other.productId) return false
        if (channelProductId != other.channelProductId) return false
        if (userId != other.userId) return false
        if (price != other.price) return false
        if (payUrl != other.payUrl) return false
        if (customData != other.customData) return false

        return true
    }

    override fun toString(): String {
        return "Payment(channelId=$channelId, orderId=$orderId, productId=$productId, channelProductId=$channelProductId, userId=$userId, price=$price, payUrl=$payUrl, customData=$customData)"
    }
}
