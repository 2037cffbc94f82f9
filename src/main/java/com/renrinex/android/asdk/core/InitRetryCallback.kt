/*
 * Continues a product request after a retried context init: on success it fetches products on an
 * IO coroutine, and on failure it hands the listener to notifyNotInitializedProducts on the main
 * dispatcher.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class InitRetryCallback(
    private val ids: List<String>,
    private val listener: ValueGetListener<List<Product>>
) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        ASDKManager.log.info("getProducts init retry result: $success")
        if (success) {
            // Each scope is created fresh, so the launched job is tied to no caller's lifecycle
            // and is not cancelled with it.
            CoroutineScope(Dispatchers.IO).launch { fetchProductsAfterInit(ids, listener) }
        } else {
            CoroutineScope(Dispatchers.Main).launch { notifyNotInitializedProducts(listener) }
        }
    }

}
