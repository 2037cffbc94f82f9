/*
 * Whenever the app moves into or out of the background while a login task is pending, asks
 * LoginManager to fetch the login result. With no pending task it only logs.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.core.manager.ASDKAppLifecycleManager
import com.renrinex.android.asdk.core.net.entity.LoginMethod

internal class LoginStatusListener : ASDKAppLifecycleManager.BackgroundListener {
    override fun onBackgroundChanged(isBack: Boolean) {
        val logger = LoginManager.logger
        logger.info("login statusChange: isBack:${isBack}, loggingTask:${LoginManager.loginTask}")
        val loginTask = LoginManager.loginTask
        if (loginTask == null) {
            logger.info("登录成功/登录失败,无需轮询")
            return
        }
        // Webview and Huawei login types are skipped, so only other types fetch a result here.
        if (loginTask.type.type != LoginMethod.TYPE_WEBVIEW &&
            LoginManager.loginTask!!.type.type != LoginMethod.TYPE_HUAWEI
        ) {
            LoginManager.fetchLoginResult()
        }
    }
}
