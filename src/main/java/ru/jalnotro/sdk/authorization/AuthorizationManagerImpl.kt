/*
 * Gets the signed-in user's auth data from a separate app's bound service and caches the last
 * user. Each request queues a listener in the container, and connectToMarket either reuses the
 * bound service or binds to it. On connect, fetchToken calls getAuthData on an IO coroutine. Each
 * outcome that does not open sign-in ends in notifyToken. notifyToken replaces lastUser, hands the
 * token to every queued listener, and fires user-change listeners when the msisdn differs.
 * isNeedRefresh and isConnecting are shared between callers, binder callbacks and coroutines.
 */
package ru.jalnotro.sdk.authorization

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import ru.jalnotro.auth.ipc.IAuthCallback
import ru.jalnotro.auth.ipc.IAuthService
import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.api.FunctionListenerDisposer
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.extension.getServiceStartIntent
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.presentation.AuthorizationActivity
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.entity.NoAppInstalledDialogType
import ru.jalnotro.sdk.presentation.permission.PermissionDialogActivity

/**
 * Предоставляет методы для получения данных пользователя
 */
class AuthorizationManagerImpl(private val applicationContext: Context, private val appId: String,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler): AuthorizationManager {

    companion object {
        /**
         * Action that getServiceStartIntent resolves into the intent used to bind the auth
         * service.
         */
        private const val REMOTE_AUTH_ACTION = "ru.jalnotro.auth.ipc.REMOTE_AUTH"
    }

    /**
     * Clears the cached user and releases every waiting request with "".
     */
    override fun onAuthFailed(t: Throwable) {
        logsManager.d("Authorization failed: $t")
        notifyToken(null, null, null)
    }

    /**
     * A success result without authData behaves like a failure: lastUser becomes null and waiting
     * requests get "".
     */
    override fun onAuthSuccess(result: AuthResult) {
        val authData = result.authData
        notifyToken(authData?.userId, authData?.token, authData?.ssoGuid)
    }

    /**
     * Asks the service to run sign-in with authCallback; when nothing is bound, remoteAuth is null
     * and nothing happens.
     */
    override fun onShowAuthActivityFail() {
        remoteAuth?.startAuth(appId, authCallback)
    }

    /**
     * Sent as the refresh flag to getAuthData; notifyToken resets it, so it covers only the next
     * outcome.
     */
    private var isNeedRefresh = false
    private val accessTokenListeners = AccessTokenListenersContainer()

    private val job = Job()
    private val coroutineScope = CoroutineScope(Dispatchers.IO + job)
    /**
     * A set, so the same function instance added twice is registered once and removed by a single
     * dispose.
     */
    private val userChangeListener: MutableSet<(BazarUser?) -> Unit> = mutableSetOf()

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            componentName: ComponentName,
            iBinder: IBinder
        ) {
            logsManager.d("Authorization service connected")
            remoteAuth = IAuthService.Stub.asInterface(iBinder).also {
                isConnecting = false
            }
            // Serves the requests that were queued while the bind was pending.
            fetchToken()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            logsManager.d("Authorization service disconnected")
            isConnecting = false
            // isConnectedToMarket now returns false, so the next request binds again.
            remoteAuth = null
        }
    }
    /**
     * Stops a second bindService while one is pending; it is reset on connect, on disconnect and
     * on a failed bind.
     */
    private var isConnecting = false
    private var remoteAuth: IAuthService? = null
        set(value) {
            field = value
        }
    /**
     * Code 0 is success; any other code clears the user, and code 5 also opens the permission
     * dialog.
     */
    private val authCallback = object : IAuthCallback.Stub() {
        override fun onAuthResult(result: AuthResult) {
            logsManager.d("Received AuthResult: $result")
            if (result.code == 0) {
                onAuthSuccess(result)
            } else {
                notifyToken(null, null, null)
                if(result.code == 5) {
                    applicationContext.startActivity(PermissionDialogActivity.getIntent(applicationContext))
                }
            }
        }
    }

    private var lastUser: BazarUser? = null

    override fun addOnUserChangeListener(onUserChanged: (BazarUser?) -> Unit): ListenerDisposer {
        userChangeListener.add(onUserChanged)
        return FunctionListenerDisposer {
            userChangeListener.remove(onUserChanged)
        }
    }

    /**
     * Does not ask for sign-in, so a code 3 answer ends in "" for this request unless another
     * waiting request asked for sign-in.
     */
    override fun getAccessToken(onGetToken: (accessToken: String) -> Unit) {
        accessTokenListeners.addListener(false, onGetToken)
        connectToMarket()
    }

    /**
     * Reads only the cache and makes no service call.
     */
    override fun getCurrentAccessToken(): String? {
        return lastUser?.token
    }

    override fun getRefreshedAccessToken(onGetRefreshedToken: (refreshedAccessToken: String) -> Unit) {
        accessTokenListeners.addListener(true, onGetRefreshedToken)
        isNeedRefresh = true
        connectToMarket()
    }

    override fun getSelectedUser(): BazarUser? = lastUser

    override fun getSelectedUserFromMarket(loginIfAbsent: Boolean, onUserChanged: (BazarUser?) -> Unit) {
        // Ignores the token it receives and reads lastUser, which notifyToken sets before
        // notifying, so the callback sees the new user.
        accessTokenListeners.addListener(loginIfAbsent) { onUserChanged(lastUser) }
        connectToMarket()
    }

    /**
     * NEW_TASK is needed because the activity is started from an application context. A failure is
     * only logged, and waiting requests stay queued.
     */
    private fun startAuth() {
        runCatching {
            applicationContext.startActivity(
                Intent(applicationContext, AuthorizationActivity::class.java)
                    .apply {
                        putExtra("app_id", appId)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
            )
        }.exceptionOrNull()?.let {
            logsManager.e("Failed to start auth activity: $it")
        }
    }

    private fun connectToMarket() {
        if (isConnectedToMarket()) {
            fetchToken()
        } else if (!isConnecting) {
            val intent = applicationContext.getServiceStartIntent(REMOTE_AUTH_ACTION)
            // No service handles the action, so waiting requests get "" and an error dialog is
            // shown.
            if (intent == null) {
                logsManager.d("Application JalnoTro is not installed")
                notifyToken(null, null, null)
                applicationContext.startActivity(
                    ErrorDialogActivity.getIntent(
                        applicationContext,
                        NoAppInstalledDialogType()
                    )
                )
                return
            }
            isConnecting = true
            logsManager.d("Authorization service connection requested")
            val exception = runCatching {
                // A bind that is refused (false) fails like one that throws.
                check(applicationContext.bindService(
                    intent,
                    serviceConnection,
                    Context.BIND_AUTO_CREATE,
                )) { "bindService refused" }
            }.exceptionOrNull()
            if (exception != null) {
                logsManager.d("Authorization service connection error: $exception")
                isConnecting = false
                notifyToken(null, null, null)
            }
        }
    }

    /**
     * Code 0 means success. Code 3, when any waiting request asked for sign-in, opens sign-in and
     * returns without notifying. Code 5 opens the permission dialog. Every other case ends in
     * notifyToken with nulls. For example, code 3 with only getAccessToken requests waiting is
     * logged as an unknown state and delivers "".
     */
    private fun fetchToken() {
        coroutineScope.launch(loggingCoroutineExceptionHandler) {
            val result = runCatching {
                // Sends the cached token. If the service was dropped, the result is null and flows
                // to the unknown-state branch.
                remoteAuth?.getAuthData(appId, lastUser?.token, isNeedRefresh)
            }
            if (result.exceptionOrNull() != null) {
                logsManager.e("Failed to getAuthData: $appId, ${lastUser?.ssoGuid}, $isNeedRefresh")
            }
            val authData = result.getOrNull()
            if (authData != null && authData.code == 0) {
                onAuthSuccess(authData)
                return@launch
            }
            if (authData?.code == 3 && accessTokenListeners.loginIfAbsent()) {
                startAuth()
                return@launch
            }

            if (authData?.code == 5) {
                applicationContext.startActivity(PermissionDialogActivity.getIntent(applicationContext))
                logsManager.d("Permission dialog launch")
            } else {
                logsManager.e("Unknown getAuthData state: ${authData?.code}, ${authData?.message}")
            }

            notifyToken(null, null, null)
        }
    }

    private fun isConnectedToMarket(): Boolean {
        return remoteAuth != null
    }

    private fun notifyToken(msisdn: String?, token: String?, ssoGuid: String?) {
        isNeedRefresh = false
        // Compared before lastUser is overwritten. If the cached msisdn is "A" and a failure
        // arrives, null differs from "A", so listeners get null. A second failure with no cached
        // user compares null with null and fires nothing.
        val isMsisdnChanged = lastUser?.msisdn != msisdn
        // onAuthSuccess passes userId as msisdn. A user is kept only when both msisdn and token
        // are non-blank; otherwise the cache becomes null.
        val bazarUser = if (!msisdn.isNullOrBlank() && token != null && token.isNotBlank())
            BazarUser(msisdn, token, ssoGuid) else null
        lastUser = bazarUser
        logsManager.d("Authorization: ${lastUser ?: "empty"}")
        // Pending token listeners get the token ("" when there is none) and are then dropped.
        accessTokenListeners.notifyAndClear(token)
        if (isMsisdnChanged) {
            userChangeListener.forEach {
                // A listener that throws has its exception swallowed, and the remaining listeners
                // still run.
                runCatching {
                    it(lastUser)
                }
            }
        }
    }
}
