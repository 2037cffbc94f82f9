package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class OpenInfo(
    val openId: String = "",
    val accessToken: String = "",
    val unionId: String = ""
)

/** A login result counts only with an openId and an accessToken. */
fun checkLegal(openInfo: OpenInfo?): Boolean =
    openInfo != null && openInfo.openId.isNotEmpty() && openInfo.accessToken.isNotEmpty()
