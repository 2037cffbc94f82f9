/*
 * Fetches products for the given ids once ASDKManager's context is initialized, retrying the init
 * first when it last failed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product

class GetProductsRetryAction(
    private val ids: List<String>,
    private val listener: ValueGetListener<List<Product>>
) {

    suspend operator fun invoke() {
        if (!ASDKManager.initContextSucceeded) {
            ASDKManager.log.info("getProducts init error: ${ASDKManager.lastInitError?.message}, need retry init.")
            // Nothing is fetched here: InitRetryCallback continues the request once the retried
            // init reports its result.
            ASDKManager.initContext(InitRetryCallback(ids, listener))
        } else {
            ASDKManager.getProductsAfterInitSuccess(ids, listener)
        }
    }
}
