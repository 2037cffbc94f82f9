/*
 * Suspend callable calling ASDKManager.getProductsAfterInitSuccess with both arguments null.
 */
package com.renrinex.android.asdk.core

class ProductsAfterInitContinuation {
    suspend operator fun invoke() {
        ASDKManager.getProductsAfterInitSuccess(null, null)
    }
}
