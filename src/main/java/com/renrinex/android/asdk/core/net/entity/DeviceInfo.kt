/*
 * Device fields sent inside the create_order, get_pay_list and query_order bodies; every field
 * defaults to an empty string.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class DeviceInfo(
    val platform: String = "",
    val appVersion: String = "",
    val osVersion: String = "",
    val deviceId: String = "",
    val channel: String = "",
    val model: String = "",
    val ssid: String = "",
    val oaid: String = "",
    val gaid: String = "",
    val androidId: String = ""
) {
    companion object {
        @JvmField
        val EMPTY = DeviceInfo()
    }
}
