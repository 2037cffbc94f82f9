/*
 * Answer with the remote config as string pairs; config may be null.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class GetConfigRsp(
    val retcode: Int = 0,
    val config: Map<String, String>? = null
)
