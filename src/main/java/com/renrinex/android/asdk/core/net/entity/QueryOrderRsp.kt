/*
 * Answer of query_order; a missing info list decodes as empty.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class QueryOrderRsp(
    val info: List<OrderInfo> = emptyList()
)
