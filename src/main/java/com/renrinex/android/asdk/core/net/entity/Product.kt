package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

/** price is shown after symbol; unit is the currency code. */
@Serializable
data class Product(
    val id: String = "",
    val name: String = "",
    val symbol: String = "",
    val price: String = "",
    val unit: String = "",
    val logo: String = ""
)
