/*
 * Runnable that starts the login request. It encodes the LoginReq as JSON through JsonMapParser
 * and calls NetManager.sendRequest with a LoginCallback that owns the caller's continuation. A
 * successful send does not resume anything here; the callback and LoginResponseTask finish the
 * call later.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import com.renrinex.android.asdk.core.utils.JsonMapParser
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException
import kotlinx.serialization.encodeToString

class LoginRequestTask(
    private val request: LoginReq,
    private val context: Context,
    private val continuation: CancellableContinuation<LoginRsp>
) : Runnable {
    override fun run() {
        // Encoding or send failures end the call with that error, so run() never throws to its executor.
        try {
            val method = "login"
            // Shares the sendRequestLog logger with the init request.
            val logger = LoggerFactory.getLogger("sendRequestLog")
            logger.debug("method: $method, thread: ${Thread.currentThread()} ")
            val data = JsonMapParser.json.encodeToString(request)
            // The continuation is handed to LoginCallback, which resumes it on transport failure
            // or passes it on with the response.
            NetManager.sendRequest(
                context,
                method,
                data,
                LoginCallback(logger, continuation)
            )
        } catch (t: Throwable) {
            t.printStackTrace()
            // The isActive guard keeps an already cancelled caller from being resumed.
            if (continuation.isActive) continuation.resumeWithException(t)
        }
    }
}
