/*
 * Answer of verify: the order id and its status code.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class VerifyRsp(
    val orderId: String = "",
    val status: Int = 0
)
