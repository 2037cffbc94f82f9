/*
 * Stand-in of the HMS task (com.huawei.hmf.tasks), written for this project: a result that arrives once and is
 * handed to the listeners added before or after it arrives. Used by the IAP and account stand-ins.
 */
package com.huawei.hmf.tasks

class Task<T> {
    private var done = false
    private var canceled = false
    private var value: T? = null
    private var error: Exception? = null
    private val waiting = mutableListOf<() -> Unit>()

    val isSuccessful: Boolean get() = done && !canceled && error == null
    val result: T? get() = value
    val exception: Exception? get() = error

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> = whenDone { if (isSuccessful) listener(value as T) }
    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> = whenDone { error?.let(listener) }
    fun addOnCanceledListener(listener: () -> Unit): Task<T> = whenDone { if (canceled) listener() }

    fun succeed(result: T): Task<T> = finish { value = result }
    fun fail(e: Exception): Task<T> = finish { error = e }
    fun cancel(): Task<T> = finish { canceled = true }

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
