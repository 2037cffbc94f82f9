/*
 * Connects the login network callback to a suspended coroutine. An IOException from the transport
 * resumes the coroutine with that error. A received response is posted as a LoginResponseTask to
 * the handler from HandlerHolder.getJniHandler(), where the status and body are checked and
 * decoded.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import com.renrinex.android.asdk.core.thread.HandlerHolder
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resumeWithException

class LoginCallback(
    private val logger: Logger,
    private val continuation: CancellableContinuation<LoginRsp>
) : NetCallback {
    override fun onFailure(e: IOException) {
        logger.debug("method: login, onFailure: ${e.message}")
        // Skips resuming when the caller was cancelled or already completed.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        HandlerHolder.getJniHandler().post(
            LoginResponseTask(
                continuation, response, logger, "login"
            )
        )
    }
}
