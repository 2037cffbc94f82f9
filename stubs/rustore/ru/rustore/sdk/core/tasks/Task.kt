/*
 * Stand-in of the RuStore task (ru.rustore.sdk.core.tasks), written for this project: a result that arrives
 * once and is handed to the listeners added before or after it arrives.
 */
package ru.rustore.sdk.core.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(error: Throwable)
}

class Task<T> {
    private var done = false
    private var value: T? = null
    private var error: Throwable? = null
    private val waiting = mutableListOf<() -> Unit>()

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> =
        whenDone { if (error == null) listener.onSuccess(value as T) }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> = whenDone { error?.let(listener::onFailure) }

    internal fun succeed(result: T): Task<T> = finish { value = result }
    internal fun fail(e: Throwable): Task<T> = finish { error = e }

    private fun whenDone(run: () -> Unit): Task<T> {
        synchronized(this) { if (!done) { waiting += run; return this } }
        run()
        return this
    }

    private fun finish(set: () -> Unit): Task<T> {
        val toRun = synchronized(this) {
            check(!done) { "task already completed" }
            set(); done = true
            waiting.toList().also { waiting.clear() }
        }
        toRun.forEach { it() }
        return this
    }
}
