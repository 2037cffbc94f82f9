/*
 * Stand-in of the HMS account sign-in parameters (com.huawei.hms.support.account.request), written for this
 * project: the names of what the app asks for.
 */
package com.huawei.hms.support.account.request

class AccountAuthParams(val scopes: Set<String>) {
    companion object {
        @JvmField val DEFAULT_AUTH_REQUEST_PARAM = AccountAuthParams(setOf("openid", "profile"))
    }
}
