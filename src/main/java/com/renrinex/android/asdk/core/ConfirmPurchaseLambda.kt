/*
 * Builds a suspend block that confirms the given purchase with RetryMode.Normal and can be
 * launched in any CoroutineScope. The block never uses its scope receiver.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.utils.RetryMode
import kotlinx.coroutines.CoroutineScope

@Suppress("MemberVisibilityCanBePrivate", "ConvertLambdaToReference")
class ConfirmPurchaseLambda {

    companion object {

        fun lambda(purchase: Purchase): suspend CoroutineScope.() -> Unit = {
            ASDKManager.confirm(purchase, RetryMode.Normal)
        }
    }
}
