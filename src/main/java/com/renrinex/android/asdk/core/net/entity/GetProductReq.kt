/*
 * Body of get_product: the product ids to look up for one channel id.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class GetProductReq(
    val productIds: List<String>,
    val channelId: Long
)
