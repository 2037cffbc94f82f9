/*
 * Turns the values of the response's product map into a list, which is empty when products is
 * null, caches it and hands it to the listener.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.net.entity.Product

/**
 * 商品请求成功：写回商品缓存并交付商品列表。
 */
internal fun notifyProductsSucceeded(
    rsp: GetProductRsp,
    listener: ValueGetListener<List<Product>>
) {
    val products = rsp.products?.values?.toList() ?: emptyList()
    // The products are cached before onSucceed runs, so the holder already has them when the
    // listener is called.
    ASDKManager.productHolder.cacheProducts(products)
    listener.onSucceed(products)
}
