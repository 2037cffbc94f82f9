/*
 * Bridges an HTTP callback to a coroutine suspended on a GetConfigRsp. A transport-level
 * IOException resumes the continuation directly, but only while it is still active. Any response
 * that arrives, whatever its status, is handed to the JNI handler as a GetConfigResponseTask,
 * which checks status, parses and completes the continuation.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.entity.GetConfigRsp
import com.renrinex.android.asdk.core.thread.HandlerHolder
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resumeWithException

internal class GetConfigCallback(
    private val logger: Logger,
    private val continuation: CancellableContinuation<GetConfigRsp>,
): NetCallback {
    override fun onFailure(e: IOException) {
        logger.debug(
            "method: get_config" +
                    ", onFailure: ${e.message}"
        )
        // Skips the resume once the waiting coroutine has been cancelled or already completed.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Nothing is inspected on the callback thread; the task owns the response and reads or
        // closes it on the JNI handler thread.
        HandlerHolder.getJniHandler().post(GetConfigResponseTask(continuation, response, logger, "get_config"))
    }
}
