package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

/** Products by id. */
@Serializable
data class GetProductRsp(
    val products: Map<String, Product>? = null
)
