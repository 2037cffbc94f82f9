/*
 * Resumes the continuation with the suspending block's result, running the block only while the
 * continuation is still active.
 */
package com.renrinex.android.asdk.core

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal suspend fun <T> cancellableResumeBlock(
    continuation: CancellableContinuation<T>,
    block: suspend () -> T
) {
    if (continuation.isActive) {
        continuation.resume(block.invoke())
    }
}
