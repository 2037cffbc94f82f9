/*
 * Body of get_open_info: asks for open and user info by loginId.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class GetOpenInfoReq(
    val loginId: String
)
