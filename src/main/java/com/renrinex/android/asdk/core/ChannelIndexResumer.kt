/*
 * Callback that resumes a suspended coroutine with the chosen channel index, and does nothing once
 * the continuation is inactive.
 */
package com.renrinex.android.asdk.core

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ChannelIndexResumer(private val continuation: CancellableContinuation<Int>) :
    (Int) -> Unit {
    override fun invoke(index: Int) {
        if (continuation.isActive) {
            continuation.resume(index)
        }
    }
}
