/*
 * Models login as one closed set of states: idle, in progress with its task, or finished, where
 * success carries user info and failure carries an optional cause.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.login.task.LoginTask

sealed class LoginState {
    object Idle : LoginState()
    data class Logging(val loginTask: LoginTask) : LoginState()

    data class LoginSuccess(
        val loginId: String,
        val userInfo: LoginUserInfo,
    ) : LoginState()

    data class LoginFail(
        val loginId: String,
        val error: Throwable?
    ) : LoginState()
}
