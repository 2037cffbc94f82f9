/*
 * Turns a failed RuStore task into a thrown error: the waiting coroutine continuation resumes with
 * that exception, so the suspended caller sees it.
 */
package com.renrinex.android.asdk.channel.rustore

import kotlinx.coroutines.CancellableContinuation
import ru.rustore.sdk.core.tasks.OnFailureListener
import kotlin.coroutines.resumeWithException

internal class ConfirmFailureListener(private val continuation: CancellableContinuation<String>) : OnFailureListener {
    override fun onFailure(error: Throwable) {
        continuation.resumeWithException(error)
    }
}
