/*
 * Stand-in of the HMS account sign-in service (com.huawei.hms.support.account.service), written for this project:
 * silent sign-in answers from AccountAuthManager's account, and the sign-in intent names the HMS sign-in screen,
 * which no app here provides (the example plays it).
 */
package com.huawei.hms.support.account.service

import android.content.Context
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.api.client.Status

class AccountAuthService(context: Context, params: AccountAuthParams) {

    fun silentSignIn(): Task<AuthAccount> {
        val account = AccountAuthManager.account
        if (account == null || !AccountAuthManager.authorized) {
            return Task<AuthAccount>().fail(ApiException(Status(2002, "sign in required")))
        }
        return Task<AuthAccount>().succeed(account)
    }

    val signInIntent: Intent
        get() = Intent(SIGN_IN_ACTION)

    companion object {
        const val SIGN_IN_ACTION = "com.huawei.hms.account.SIGN_IN"
    }
}
