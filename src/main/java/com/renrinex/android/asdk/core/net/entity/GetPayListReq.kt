/*
 * Body of get_pay_list: app, user, channel and device, plus a list of package names.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class GetPayListReq(
    val appId: String,
    val timestamp: Long,
    val userId: String,
    val channel: String,
    val deviceInfo: DeviceInfo,
    val packageNames: List<String>
)
