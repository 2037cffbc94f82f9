/*
 * Serializable login request; kotlinx.serialization uses the snake_case property names unchanged
 * as the keys.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class LoginReq(
    val account_id:String,
    val auth_token:String,
    val account_type:Int,
    val ext_data:String
)
