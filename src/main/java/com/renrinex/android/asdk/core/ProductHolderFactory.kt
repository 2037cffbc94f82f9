/*
 * Function0 factory that returns a new ProductHolder on every call.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.utils.ProductHolder

object ProductHolderFactory : Function0<ProductHolder> {
    override fun invoke(): ProductHolder {
        return ProductHolder()
    }
}
