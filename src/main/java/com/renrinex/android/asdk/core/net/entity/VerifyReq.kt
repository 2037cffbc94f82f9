/*
 * Body of verify: the order id plus the channel's order id, token and extra data.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class VerifyReq(
    val orderId: String,
    val channelOrderId: String,
    val token: String,
    val extraData: String
)
