/*
 * Runs the sending half of query_order. It encodes the QueryOrderReq as JSON and passes it to
 * NetManager.sendRequest with a QueryOrderCallback, so the eventual reply resumes this
 * continuation via the callback and the response task.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.QueryOrderReq
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.utils.JsonMapParser
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

class QueryOrderSender(
    private val params: QueryOrderReq,
    private val context: Context,
    private val continuation: CancellableContinuation<QueryOrderRsp>
) : Runnable {

    override fun run() {
        try {
            val logger = LoggerFactory.getLogger("sendRequestLog")
            logger.debug("method: query_order, thread: ${Thread.currentThread()} ")
            val content = JsonMapParser.json.encodeToString(QueryOrderReq.serializer(), params)
            NetManager.sendRequest(
                context,
                "query_order",
                content,
                QueryOrderCallback(logger, continuation)
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            // A failure while encoding or starting the request resumes the coroutine immediately,
            // unless it is no longer active.
            if (continuation.isActive) continuation.resumeWithException(e)
        }
    }

}
