/*
 * Fails a product query with ASDKNotInitializedException, carrying the last recorded init error's
 * message when there is one.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product

internal fun notifyNotInitializedProducts(listener: ValueGetListener<List<Product>>) {
    listener.onFailed(
        ASDKNotInitializedException(
            msg = ASDKManager.lastInitError?.message ?: ""
        )
    )
}
