/*
 * After a sixty-second suspension, reports a LoginAutoTimeOutException to the task, unless the
 * coroutine is cancelled first.
 */
package com.renrinex.android.asdk.core.login.task

import com.renrinex.android.asdk.base.LoginAutoTimeOutException
import kotlinx.coroutines.delay

class TimeoutWaiter(private val task: LoginTask) {

    suspend operator fun invoke() {
        delay(60 * 1000)
        task.reportError(LoginAutoTimeOutException())
    }
}
