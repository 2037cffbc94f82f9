/*
 * Body of the create_order call: the game's user, role, order and product fields, a timestamp,
 * device info and the channel fields.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderReq(
    val appId: String,
    val timestamp: Long,
    val userId: String,
    val roleId: String,
    val orderId: String,
    val serverId: String,
    val productId: String,
    val productName: String,
    val price: String,
    val deviceInfo: DeviceInfo,
    val channelId: Long,
    val extInfo: String,
    val channel: String
)
