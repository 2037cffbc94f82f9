/*
 * Caches products by id and fetches missing ones from the server. getProduct answers from the
 * cache first; on a miss it posts a GetProductRequestTask to the JNI handler and suspends until
 * that task resumes the continuation with a response. It then caches every returned product and
 * reads the requested id back from the cache.
 */
package com.renrinex.android.asdk.core.utils

import android.app.Application
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.net.entity.Product
import com.renrinex.android.asdk.core.net.service.GetProductRequestTask
import com.renrinex.android.asdk.core.thread.HandlerHolder
import kotlinx.coroutines.suspendCancellableCoroutine

class ProductHolder {
    private val logger = LoggerFactory.getLogger("ProductionHolderLog")
    /**
     * Keyed by product id, so a later product with the same id replaces the earlier one.
     */
    private val products = LinkedHashMap<String, Product>()

    suspend fun getProduct(productId: String, channelId: Long): Product? {
        products[productId]?.let {
            logger.info("get product: $productId by cache, show select dialog.")
            return it
        }
        val app: Application = ASDKManager.app
        val req = GetProductReq(listOf(productId), channelId)

        // Runs the request on the handler thread and resumes with its response
        val rsp = suspendCancellableCoroutine<GetProductRsp> { continuation ->
            HandlerHolder.getJniHandler().post(GetProductRequestTask(req, app, continuation))
        }

        // A null products map counts as an empty result.
        val result = rsp.products?.values?.toList() ?: emptyList()
        logger.info("get product: $productId by fetch, result: ${result.map { it.id }}")
        cacheProducts(result)
        // Gives null when the response held no product with this id.
        return products[productId]
    }

    fun cacheProducts(productList: List<Product>) {
        productList.forEachIndexed { order, product ->
            logger.debug("add: $order, ${product.id}")
            products[product.id] = product
        }
    }

}
