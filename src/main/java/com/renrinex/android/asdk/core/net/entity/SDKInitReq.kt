/*
 * Init request body that carries only the app id.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class SDKInitReq(
    val appId: String
)
