/*
 * Passes the ids and listener to ASDKManager.getProductsAfterInitSuccess and suspends for as long
 * as that call does.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product

/**
 * 初始化成功后获取商品。
 */
internal suspend fun fetchProductsAfterInit(
    ids: List<String>,
    listener: ValueGetListener<List<Product>>
) {
    ASDKManager.getProductsAfterInitSuccess(ids, listener)
}
