/*
 * When the continuation is still active, resumes it on an IO coroutine with whatever block returns
 * for the received error, through cancellableResumeBlock.
 */
package com.renrinex.android.asdk.core

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ResumeOnActive(
    private val continuation: CancellableContinuation<*>,
    private val block: Function1<*, *>
) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        if (continuation.isActive) {
            CoroutineScope(Dispatchers.IO).launch {
                // The casts assume block accepts a Throwable? and the continuation accepts block's
                // result.
                @Suppress("UNCHECKED_CAST")
                cancellableResumeBlock(continuation as CancellableContinuation<Any?>) {
                    (block as (Throwable?) -> Any?)(e)
                }
            }
        }
    }
}
