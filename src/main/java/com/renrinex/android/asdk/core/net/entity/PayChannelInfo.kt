package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

/** className names the PaymentChannel class made by reflection; verifyStatus 1 skips server verification. */
@Serializable
data class PayChannelInfo(
    val id: Long = 0,
    val className: String = "",
    val name: String = "",
    val icon: String = "",
    val initParams: Map<String, String>? = null,
    val verifyStatus: Int = 0
)

/** For logs: leaves out initParams, which may hold channel keys. */
fun PayChannelInfo.string(): String = "PayChannelInfo(id=$id, className=$className, name=$name, verifyStatus=$verifyStatus)"
