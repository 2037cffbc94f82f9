/*
 * Profile of the user from get_open_info; missing fields decode as empty.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val openId: String = "",
    val name: String = "",
    val logo: String = "",
    val email: String = "",
    val phone: String = ""
)
