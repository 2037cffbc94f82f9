/*
 * Encodes a VerifyReq as JSON and sends it through NetManager.sendRequest as "verify", with a
 * VerifyResponseCallback that holds the same continuation. The reply completes that continuation
 * later, so run only starts the call.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context

import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.VerifyReq
import com.renrinex.android.asdk.core.net.entity.VerifyRsp
import com.renrinex.android.asdk.core.utils.JsonMapParser

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class VerifyRequestTask(
    val request: VerifyReq,
    val context: Context,
    val continuation: CancellableContinuation<VerifyRsp>
) : Runnable {

    override fun run() {
        try {
            val logger = LoggerFactory.getLogger("sendRequestLog")
            logger.debug("method: verify, thread: ${Thread.currentThread()} ")
            val requestJson =
                JsonMapParser.json.encodeToString(VerifyReq.serializer(), request)
            NetManager.sendRequest(context, "verify", requestJson, VerifyResponseCallback(logger, continuation))
        } catch (e: Throwable) {
            e.printStackTrace()
            // Failures before the hand-off, in encoding or in sendRequest, fail the caller here
            // unless it is no longer active.
            if (continuation.isActive) continuation.resumeWithException(e)
        }
    }
}
