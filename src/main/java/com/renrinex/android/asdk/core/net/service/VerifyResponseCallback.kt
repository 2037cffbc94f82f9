/*
 * Bridges NetManager's callback to a suspended verify call. A transport failure fails the
 * continuation at once, while any HTTP response is posted as a VerifyResponseTask to the handler
 * from HandlerHolder.getJniHandler, so reading and decoding run there.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.entity.VerifyRsp
import com.renrinex.android.asdk.core.thread.HandlerHolder

import kotlinx.coroutines.CancellableContinuation

import okhttp3.Call
import okhttp3.Response

import java.io.IOException

import kotlin.coroutines.resumeWithException

internal class VerifyResponseCallback(
    val logger: Logger,
    val continuation: CancellableContinuation<VerifyRsp>
) : NetCallback {
    override fun onFailure(e: IOException) {
        logger.debug("method: verify, onFailure: ${e.message}")
        // Skips a caller that was cancelled or has already been resumed.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        HandlerHolder.getJniHandler().post(VerifyResponseTask(continuation, response, logger, "verify"))
    }
}
