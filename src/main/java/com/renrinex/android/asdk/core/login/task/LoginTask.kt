/*
 * Drives one login attempt to its end by polling the open-info service for this login id, then
 * closing the login activity, calling the listener on the main thread, cancelling the task's jobs
 * and reporting the outcome. pollLoginResult leads to onLoginSuccess on a legal result or to
 * onTimeout once its attempts run out, while reportError handles failures raised elsewhere. Both
 * jobs sit in public fields and are cancelled together through cancelJobs.
 */
package com.renrinex.android.asdk.core.login.task

import android.view.View
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginTimeOutException
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginManager
import com.renrinex.android.asdk.core.login.LoginReporter
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoReq
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.OpenInfo
import com.renrinex.android.asdk.core.net.entity.UserInfo
import com.renrinex.android.asdk.core.net.entity.checkLegal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

abstract class LoginTask(val loginId: String, val type: LoginMethod, val listener: LoginListener) {

    companion object {
        /**
         * Ten entries of 1000 ms each; polling reads only indices 0 to 2, and the index is capped
         * at the last entry.
         */
        private val delays = Array<Int>(10) {1000}
    }

    internal val logger: Logger = LoggerFactory.getLogger("loginLog|LoginManagerLogTask")
    var timeOutJob: Job? = null
    var fetchJob: Job? = null


    internal suspend fun pollLoginResult() {
        logger.info("begin fetch login result.")
        var isSuccess = false
        // 最多轮询三次
        for (i in 0..2) {
            val nextDelayTime = delays[i.coerceAtMost(delays.lastIndex)]
            logger.info("epoch: $i begin. nextDelayTime: $nextDelayTime")
            // A thrown call counts as a failed attempt: it waits the same delay and moves on
            // instead of ending the loop.
            val queryResult = try {
                ASDKManager.service.getOpenInfo(GetOpenInfoReq(loginId))
            } catch (e: Throwable) {
                logger.debug("epoch: $i fetch error, reason: ${e.message}")
                delay(nextDelayTime.toLong())
                continue
            }
            // A null response or a nonzero retcode goes to the else branch and waits.
            if (queryResult?.retcode == 0 && checkLegal(queryResult.openInfo)) {
                logger.info("login success.")
                onLoginSuccess(queryResult.openInfo!!, queryResult.userInfo)
                isSuccess = true
                break
            } else {
                logger.info("login no result, code: ${queryResult?.retcode}, msg: ${queryResult?.errmsg}, retry query after ${nextDelayTime}ms")
                // The wait also follows the third attempt, so with no success onTimeout runs after
                // about 3 × 1000 = 3000 ms of delays.
                delay(nextDelayTime.toLong())
            }
        }
        logger.info("通过轮询是否找到结果: $isSuccess")
        if (!isSuccess) {
            onTimeout()
        }
        LoginManager.isFetchingLoginResult = false

    }


    override fun toString(): String {
        return "login task, loginId: $loginId, type: $type, listener: ${listener.hashCode()}"
    }

    /**
     * Unlike the success and timeout paths, this reports nothing to LoginReporter and clears the
     * fetching flag itself.
     */
    internal suspend fun reportError(e: Throwable) {
        withContext(Dispatchers.Main) {
            LoginActivity.currentActivity?.finish()
            listener.onFailed(loginId, e)
        }
        cancelJobs()
        // The cancelled fetch job never reaches its own reset.
        LoginManager.isFetchingLoginResult = false
    }

    /**
     * Each job is cancelled only if set; the fields keep the cancelled jobs afterwards.
     */
    internal fun cancelJobs() {
        if (fetchJob != null) {
            logger.info("close fetch login result..")
            fetchJob?.cancel()
        }
        if (timeOutJob != null) {
            logger.info("close time out listener.")
            timeOutJob?.cancel()
        }
    }

    /**
     * The listener and the reporter each get their own new LoginTimeOutException, and the reporter
     * gets an empty open id.
     */
    private suspend fun onTimeout() {
        withContext(Dispatchers.Main) {
            LoginActivity.currentActivity?.finish()
            listener.onFailed(loginId, LoginTimeOutException())
        }
        cancelJobs()
        LoginReporter.reportLoginResult(loginId, type, LoginTimeOutException(),"")

    }
    private suspend fun onLoginSuccess(openInfo: OpenInfo, userInfo: UserInfo?) {
        withContext(Dispatchers.Main) {
            LoginActivity.currentActivity?.finish()
            val info = LoginUserInfo.convertFromOpenInfo(openInfo, userInfo)
            listener.onSucceed(loginId, info)
        }
        cancelJobs()
        // The open id is empty when userInfo or its openId is null.
        LoginReporter.reportLoginResult(loginId, type, null, userInfo?.openId?:"")
    }

    /**
     * If the activity has no view with this id, only the log line takes effect.
     */
    open fun showLoading(activity: LoginActivity) {
        val loading = activity.findViewById<View>(R.id.loading)
        loading?.visibility = View.VISIBLE
        logger.info("login $type, listener: ${listener.hashCode()}")
    }
}
