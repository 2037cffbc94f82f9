/*
 * Sits between the login flow and the caller's LoginListener, turning both outcomes into a
 * LoginState and ending the task afterwards; a user with an unusable openId is turned into a
 * failure before any success is recorded.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.DialogActivity

/**
 * Records the result in LoginManager before forwarding it. Then it clears loginTask and calls
 * DialogActivity.dismiss.
 */
class LoginListenerProxy(private val delegate: LoginListener) : LoginListener {
    override fun onFailed(loginId: String, error: Throwable) {
        LoginManager.logger.info("登录失败, ${error.message}")
        LoginManager.getLoginState().state = LoginState.LoginFail(loginId, error)
        delegate.onFailed(loginId, error)
        LoginManager.loginTask = null
        DialogActivity.dismiss()
    }

    override fun onSucceed(loginId: String, userInfo: LoginUserInfo) {
        // An openId of the text "null" is sent through onFailed, so the delegate gets a failure
        // with the same cleanup and never onSucceed.
        if(userInfo.openId == "null") {
            onFailed(loginId, Throwable("userInfo_parse_error:${userInfo}"))
            return
        }
        LoginManager.logger.info("登录成功, user: ${userInfo}")
        LoginManager.getLoginState().state = LoginState.LoginSuccess(loginId, userInfo)
        delegate.onSucceed(loginId, userInfo)
        LoginManager.loginTask = null
        DialogActivity.dismiss()
    }
}
