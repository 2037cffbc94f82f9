/*
 * Answer of get_open_info; openInfo and userInfo are null when the JSON leaves them out.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class GetOpenInfoRsp(
    val retcode: Int = 0,
    val errmsg: String = "",
    val openInfo: OpenInfo? = null,
    val userInfo: UserInfo? = null
)
