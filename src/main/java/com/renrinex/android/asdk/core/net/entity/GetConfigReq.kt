package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

/** Asks for the whole remote config. */
@Serializable
class GetConfigReq
