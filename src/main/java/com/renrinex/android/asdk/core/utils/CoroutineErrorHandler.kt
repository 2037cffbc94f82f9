package com.renrinex.android.asdk.core.utils

import com.renrinex.android.asdk.core.log.LogUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Logs a coroutine's uncaught failure instead of letting it crash the app; the job's own
 * completion handler still tells the caller.
 */
object CoroutineErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogUtil.error("CoroutineErrorHandler", "uncaught coroutine failure", exception)
    }
}
