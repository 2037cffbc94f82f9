package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

/** status: 4 paid, 3 pay failed, anything else still paying. verifyStatus 1: needs verification. */
@Serializable
data class OrderInfo(
    val orderId: String = "",
    val productId: String = "",
    val userId: String = "",
    val status: Int = 0,
    val verifyStatus: Int = 0
)
