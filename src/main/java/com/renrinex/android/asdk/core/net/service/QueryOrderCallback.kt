/*
 * Connects the network layer's callback to a suspended query_order coroutine. A transport failure
 * resumes the continuation with the IOException directly. Every HTTP response, whatever its
 * status, is posted to QueryOrderResponseTask on the JNI handler, which validates it, decodes it
 * and resumes the coroutine.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.thread.HandlerHolder
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resumeWithException

class QueryOrderCallback(
    private val logger: Logger,
    private val continuation: CancellableContinuation<QueryOrderRsp>
) : NetCallback {

    override fun onFailure(e: IOException) {
        logger.debug("method: query_order, onFailure: ${e.message}")
        // Does not resume a coroutine that has already been cancelled or completed.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        HandlerHolder.getJniHandler().post(
            QueryOrderResponseTask(
                continuation,
                response, logger,
                "query_order"
            )
        )
    }

}
