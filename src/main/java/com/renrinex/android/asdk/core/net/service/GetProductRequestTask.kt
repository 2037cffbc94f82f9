/*
 * Encodes a GetProductReq as JSON and sends it through NetManager.sendRequest as "get_product",
 * with a GetProductResponseCallback that holds the same continuation. The reply completes that
 * continuation later, so run only starts the call.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context

import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.utils.JsonMapParser

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class GetProductRequestTask(
    val request: GetProductReq,
    val context: Context,
    val continuation: CancellableContinuation<GetProductRsp>
) : Runnable {

    override fun run() {
        try {
            val logger = LoggerFactory.getLogger("sendRequestLog")
            logger.debug("method: get_product, thread: ${Thread.currentThread()} ")
            val requestJson =
                JsonMapParser.json.encodeToString(GetProductReq.serializer(), request)
            NetManager.sendRequest(context, "get_product", requestJson, GetProductResponseCallback(logger, continuation))
        } catch (e: Throwable) {
            e.printStackTrace()
            // Errors raised before the hand-off, in encoding or in sendRequest itself, fail the
            // caller here unless it is no longer active.
            if (continuation.isActive) continuation.resumeWithException(e)
        }
    }
}
