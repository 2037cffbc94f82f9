/*
 * Runnable that encodes a GetConfigReq to JSON and sends it through NetManager under the method
 * name "get_config". It attaches a GetConfigCallback built from the same continuation, so the
 * network reply later completes the suspended caller. If encoding or dispatch throws
 * synchronously, the error resumes the continuation instead.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.GetConfigReq
import com.renrinex.android.asdk.core.net.entity.GetConfigRsp
import com.renrinex.android.asdk.core.utils.JsonMapParser
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class GetConfigRequestTask(
    private val request: GetConfigReq,
    private val context: Context,
    private val continuation: CancellableContinuation<GetConfigRsp>
): Runnable {

    override fun run() {
        try {
            // The logger is shared with the callback and response task, so all log lines for one
            // request go to the same channel.
            val log = LoggerFactory.getLogger("sendRequestLog")
            log.debug("method: get_config, thread: ${Thread.currentThread()} ")
            val data = JsonMapParser.json.encodeToString(
                GetConfigReq.serializer(),
                request
            )
            NetManager.sendRequest(
                context, "get_config", data, GetConfigCallback(
                    logger = log,
                    continuation = continuation
                )
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            // Without this, a synchronous failure would leave the caller suspended with no
            // callback ever firing.
            if (continuation.isActive) continuation.resumeWithException(e)
        }
    }
}
