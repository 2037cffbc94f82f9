/*
 * Runs a Huawei account sign-in as part of the login loading step. startSignIn builds an auth
 * service that asks for email, ID token and authorization code, and stores it in authService. It
 * then tries a silent sign-in. On success, the account goes to LoginManager inside an IO
 * coroutine. An ApiException falls back to the interactive sign-in page, started for a result from
 * the login activity. Other errors end the login.
 */
package com.renrinex.android.asdk.core.login.task.hwlogin

import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginManager
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HwLoginTask(loginId: String, type: LoginMethod, listener: LoginListener) : LoginTask(loginId, type, listener) {

    private val hwLogger: Logger= LoggerFactory.getLogger("loginLog|HwLoginTask")

    /**
     * Set by startSignIn and read by the failure handler to get the interactive sign-in intent, so
     * startSignIn must run before that handler.
     */
    var authService: AccountAuthService? = null

    override fun showLoading(activity: LoginActivity) {
        super.showLoading(activity)
        startSignIn(activity)
    }
    fun startSignIn(activity: LoginActivity) {
        hwLogger.info("---start--hwlogin---:$loginId")
        val authParams = AccountAuthParamsHelper(
            AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM
        ).setEmail().setIdToken().setAuthorizationCode().createParams()

        this.authService = AccountAuthManager.getService(ASDKManager.app, authParams)

        // 静默登录
        val task = authService!!.silentSignIn()
        task.addOnSuccessListener { authAccount ->
            // 静默登录成功
            onSilentSignInSuccess(this,activity,authAccount)
        }
        task.addOnFailureListener { e ->
            onSilentSignInFailure(this,activity,e)
        }
    }


    companion object{

        fun onSilentSignInSuccess(task: HwLoginTask, activity: LoginActivity, authAccount: AuthAccount?){
            task.hwLogger.info("----hwlogin----Success-----:${task.loginId}")
            // The LoginManager call runs off the main thread, and authAccount is asserted non-null
            // at this point.
            CoroutineScope(Dispatchers.IO).launch {
                //登录成功
                LoginManager.onAuthAccountResult(activity,authAccount!!,task.loginId,task.listener)
            }
        }

        fun onSilentSignInFailure(task: HwLoginTask ,activity: LoginActivity,e: Exception){
            task.hwLogger.info("----hwlogin----fail-----:$e")
            if (e is ApiException) {
                task.hwLogger.info("----hwlogin----fail--1---:$e")
                val intent = task.authService!!.signInIntent
                intent.putExtra("intent.extra.isfullscreen", true)
                // The sign-in page opens full screen, and its outcome returns to the login
                // activity under requestCodeSignIn.
                activity.startActivityForResult(intent, LoginActivity.requestCodeSignIn)
            } else {
                // Any other error fails the login at once, closing the page, with the listener
                // called on the main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    task.hwLogger.info("----hwlogin----fail--2---:$e")
                    activity.finish()
                    task.listener.onFailed(task.loginId,e)
                }
            }
        }

    }
}
