/*
 * Stand-in of the HMS account kit's entry point (com.huawei.hms.support.account), written for this project: no
 * sign-in service stands behind it. `account` is the HUAWEI ID signed in on the device (none by default) and
 * `authorized` tells whether its player already let this app use it: only then does silent sign-in succeed;
 * otherwise it fails with ApiException and the app shows the sign-in screen, whose returned data, when the
 * player signs in there, authorizes the account. Tests and the example set these two fields.
 */
package com.huawei.hms.support.account

import android.content.Context
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService
import com.huawei.hms.support.api.client.Status

object AccountAuthManager {
    @JvmStatic var account: AuthAccount? = null
    @JvmStatic var authorized = false

    @JvmStatic
    fun getService(context: Context, params: AccountAuthParams) = AccountAuthService(context, params)

    /** Null data is a sign-in screen left without signing in. */
    @JvmStatic
    fun parseAuthResultFromIntent(data: Intent?): Task<AuthAccount> {
        val signedIn = account
        if (data == null || signedIn == null) {
            return Task<AuthAccount>().fail(ApiException(Status(2012, "sign in cancelled")))
        }
        authorized = true
        return Task<AuthAccount>().succeed(signedIn)
    }
}
