/*
 * Body of query_order: asks for the state of several orders at once, by id.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class QueryOrderReq(
    val orderIds: List<String>,
    val appId: String,
    val channel: String,
    val timestamp: Long,
    val deviceInfo: DeviceInfo
)
