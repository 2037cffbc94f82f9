/*
 * Holds a single mutable login state, which starts as Idle.
 */
package com.renrinex.android.asdk.core.login

class LoginStateHolder {

    /**
     * 当前状态
     */
    var state: LoginState = LoginState.Idle

}
