/*
 * Resumes a waiting confirm coroutine with Unit, whatever the outcome.
 */
package com.renrinex.android.asdk.core

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * 确认购买的数据库与上报任务结束后恢复等待中的调用方
 */
internal class ConfirmCompletionHandler(private val continuation: CancellableContinuation<Unit>) :
    (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        // The Throwable is ignored, and a cancelled or already resumed continuation is skipped.
        if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }
}
