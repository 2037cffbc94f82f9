/*
 * Bridges NetManager's callback to a suspended get_product call. A transport failure fails the
 * continuation at once, while any HTTP response is posted as a GetProductResponseTask to the
 * handler from HandlerHolder.getJniHandler, so reading and decoding run there.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.thread.HandlerHolder

import kotlinx.coroutines.CancellableContinuation

import okhttp3.Call
import okhttp3.Response

import java.io.IOException

import kotlin.coroutines.resumeWithException

internal class GetProductResponseCallback(
    val logger: Logger,
    val continuation: CancellableContinuation<GetProductRsp>
) : NetCallback {
    override fun onFailure(e: IOException) {
        logger.debug("method: get_product, onFailure: ${e.message}")
        // The isActive check skips a caller that was cancelled or already resumed.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        HandlerHolder.getJniHandler().post(GetProductResponseTask(continuation, response, logger, "get_product"))
    }
}
