/*
 * Answer of get_pay_list: the payment channels on offer, or null.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class GetPayListRsp(
    val channels: List<PayChannelInfo>? = null
)
