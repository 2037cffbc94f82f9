/*
 * Runnable that serializes a GetOpenInfoReq with the shared JSON configuration and sends it
 * through NetManager as "get_open_info". It wraps the continuation in a GetOpenInfoCallback, so
 * the reply flows back through the JNI handler to the caller. A throw while encoding or sending
 * resumes the continuation with that error, provided it is still active.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoReq
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoRsp
import com.renrinex.android.asdk.core.utils.JsonMapParser
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class GetOpenInfoRequestTask(
    private val request: GetOpenInfoReq,
    private val context: Context,
    private val continuation: CancellableContinuation<GetOpenInfoRsp>
): Runnable {

    override fun run() {
        try {
            // The same logger instance is passed on to the callback, and from there to the
            // response task.
            val log = LoggerFactory.getLogger("sendRequestLog")
            log.debug("method: get_open_info, thread: ${Thread.currentThread()} ")
            val data = JsonMapParser.json.encodeToString(
                GetOpenInfoReq.serializer(),
                request
            )
            NetManager.sendRequest(
                context, "get_open_info", data, GetOpenInfoCallback(
                    logger = log,
                    continuation = continuation
                )
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            // Without this, a synchronous failure would leave the caller suspended, because no
            // callback would ever fire.
            if (continuation.isActive) continuation.resumeWithException(e)
        }
    }
}
