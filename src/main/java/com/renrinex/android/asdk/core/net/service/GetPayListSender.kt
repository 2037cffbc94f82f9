/*
 * Runs the sending half of get_pay_list. It serializes the GetPayListReq to JSON and hands it to
 * NetManager.sendRequest together with a GetPayListCallback, so the reply later resumes this same
 * continuation through the callback and the response task.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.GetPayListReq
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.utils.JsonMapParser
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

class GetPayListSender(
    private val params: GetPayListReq,
    private val context: Context,
    private val continuation: CancellableContinuation<GetPayListRsp>
) : Runnable {

    override fun run() {
        try {
            val logger = LoggerFactory.getLogger("sendRequestLog")
            logger.debug("method: get_pay_list, thread: ${Thread.currentThread()} ")
            val content = JsonMapParser.json.encodeToString(GetPayListReq.serializer(), params)
            NetManager.sendRequest(
                context,
                "get_pay_list",
                content,
                GetPayListCallback(logger, continuation)
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            // Errors raised while serializing or starting the request resume the coroutine right
            // away, unless it is no longer active.
            if (continuation.isActive) continuation.resumeWithException(e)
        }
    }

}
