/*
 * Serializable login reply; user defaults to null, so a payload may leave it out.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class LoginRsp(
    val retcode:Int,
    val errmsg:String,
    val user:UserInfo ?= null,
    val token:String
)
