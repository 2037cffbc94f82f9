/*
 * Stand-in of the HMS account sign-in parameter builder (com.huawei.hms.support.account.request), written for this
 * project: adds the asked-for items to a copy of the given parameters.
 */
package com.huawei.hms.support.account.request

class AccountAuthParamsHelper(params: AccountAuthParams) {
    private val scopes = params.scopes.toMutableSet()

    fun setEmail() = apply { scopes += "email" }
    fun setIdToken() = apply { scopes += "idtoken" }
    fun setAuthorizationCode() = apply { scopes += "code" }
    fun createParams() = AccountAuthParams(scopes.toSet())
}
