package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

/** The envelope of every answer: data is Base64 of a JSON map holding "iv" and "value". */
@Serializable
data class ApiRsp(
    val retcode: Int = 0,
    val errmsg: String = "",
    val data: String = ""
)
