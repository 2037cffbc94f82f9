/*
 * Fails a purchase listener with ASDKNotInitializedException, carrying the last recorded init
 * error's message if any.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.PublicPurchaseListener

internal fun notifyNotInitializedPurchase(listener: PublicPurchaseListener) {
    listener.onFailed(
        ASDKNotInitializedException(
            msg = ASDKManager.lastInitError?.message ?: ""
        )
    )
}
