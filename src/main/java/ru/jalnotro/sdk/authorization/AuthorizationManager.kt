/*
 * Contract for the store user's session. Two callbacks report the sign-in result, and a third
 * reports a failed launch of the sign-in screen. User-change listeners are removed through the
 * returned ListenerDisposer. Tokens come either at once from getCurrentAccessToken, which may be
 * null, or through callbacks.
 */
package ru.jalnotro.sdk.authorization

import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.model.BazarUser

/**
 * The store user's data and token, as AuthorizationManagerImpl gets them from the Jalnotro app.
 */
interface AuthorizationManager {
    fun onAuthFailed(t: Throwable)
    fun onAuthSuccess(result: AuthResult)
    fun onShowAuthActivityFail()
    fun addOnUserChangeListener(onUserChanged: (BazarUser?) -> Unit): ListenerDisposer
    fun getAccessToken(onGetToken: (accessToken: String) -> Unit)
    fun getCurrentAccessToken(): String?
    fun getRefreshedAccessToken(onGetRefreshedToken: (refreshedAccessToken: String) -> Unit)
    fun getSelectedUser(): BazarUser?
    fun getSelectedUserFromMarket(loginIfAbsent: Boolean, onUserChanged: (BazarUser?) -> Unit)
}
