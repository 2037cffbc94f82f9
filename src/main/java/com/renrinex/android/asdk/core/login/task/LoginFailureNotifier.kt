/*
 * Passes a task's login id and error to its listener's onFailed.
 */
package com.renrinex.android.asdk.core.login.task

class LoginFailureNotifier(private val task: LoginTask, private val error: Throwable) {
    operator fun invoke() {
        task.listener.onFailed(task.loginId, error)
    }
}
