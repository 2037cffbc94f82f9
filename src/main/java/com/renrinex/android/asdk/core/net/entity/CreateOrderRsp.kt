package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

/** prodId is the channel's product id; payUrl the page (or JSON) the channel pays with. */
@Serializable
data class CreateOrderRsp(
    val orderId: String = "",
    val prodId: String? = null,
    val payUrl: String? = null
)
