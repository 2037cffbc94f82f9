/*
 * Logs a start message, then suspends in the task's login-result polling.
 */
package com.renrinex.android.asdk.core.login.task

class LoginResultFetcher(val task: LoginTask) {
    suspend operator fun invoke() {
        task.logger.info("start fetch login result.")
        task.pollLoginResult()
    }

}
