/*
 * Connects the init_asdk network callback to a suspended coroutine. A transport failure resumes
 * the coroutine with the IOException straight away. A received response is wrapped in an
 * InitResponseTask and posted to the handler from HandlerHolder.getJniHandler(), so checking and
 * decoding run on that handler's thread.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.thread.HandlerHolder
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resumeWithException

class InitCallback(
    private val logger: Logger,
    private val continuation: CancellableContinuation<SDKInitRsp>
) : NetCallback {
    override fun onFailure(e: IOException) {
        logger.debug("method: init_asdk, onFailure: ${e.message}")
        // Only an active continuation is resumed, so a caller that was already cancelled or
        // finished is left alone.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        HandlerHolder.getJniHandler().post(InitResponseTask(continuation,response, logger, "init_asdk"))
    }
}
