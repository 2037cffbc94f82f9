/*
 * Runnable that starts the init_asdk request. It serializes the SDKInitReq to JSON with
 * JsonMapParser and passes it to NetManager.sendRequest together with an InitCallback holding the
 * caller's continuation. From then on the callback and InitResponseTask decide how the
 * continuation is resumed.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.SDKInitReq
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.utils.JsonMapParser
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException
import kotlinx.serialization.encodeToString

class InitRequestTask(
    private val request: SDKInitReq,
    private val context: Context,
    private val continuation: CancellableContinuation<SDKInitRsp>
) : Runnable {
    override fun run() {
        // Encoding or send failures end the call with that error, so run() never throws to its executor.
        try {
            val method = "init_asdk"
            // Same logger name as the login request, so both requests show up in one log stream.
            val logger = LoggerFactory.getLogger("sendRequestLog")
            logger.debug("method: $method, thread: ${Thread.currentThread()} ")
            val data = JsonMapParser.json.encodeToString(request)
            // The continuation is not resumed here on success; it travels inside InitCallback,
            // which resumes it on failure or hands it on with the response.
            NetManager.sendRequest(
                context,
                method,
                data,
                InitCallback(logger, continuation)
            )
        } catch (t: Throwable) {
            t.printStackTrace()
            // Checked first so a caller that has already gone away is not resumed.
            if (continuation.isActive) continuation.resumeWithException(t)
        }
    }
}
