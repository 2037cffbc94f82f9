/*
 * Turns a Throwable into the return_code, error_msg and error_stack report fields. getErrorCode
 * and getErrorMessage produce the first two, and fillErrorInfo writes all three into a map and
 * returns that map for chaining.
 */
package com.renrinex.android.asdk.core.report

import com.renrinex.android.asdk.base.ASDKException

internal object ReportErrorUtils {

    /**
     * 填充错误码、错误信息以及异常和其 cause 的前 3 行堆栈
     */
    fun MutableMap<String, Any>.fillErrorInfo(e: Throwable?) = apply {
        put("return_code", getErrorCode(e))
        put("error_msg", getErrorMessage(e))
        val stack = buildString {
            // A null error, or an ASDKException without a cause, collects no frames, which leaves
            // error_stack as an empty string.
            if (e != null && (e !is ASDKException || e.cause != null)) {
                val stackSet: MutableSet<String> = hashSetOf()
                // At most three top frames are taken, and their text is remembered so that cause
                // frames repeating them are skipped.
                e.stackTrace.toList().subList(0, 3.coerceAtMost(e.stackTrace.size))
                    .forEach {
                        it.toString().also { stack -> stackSet.add(stack) }.let { stack -> append(stack).append("\n") }
                    }
                e.cause?.also { cause ->
                    append("caused by ${cause.javaClass.name}\n")
                    cause.stackTrace.toList().subList(0, 3.coerceAtMost(cause.stackTrace.size)).forEach {
                        if (it.toString() !in stackSet) {
                            append(it.toString()).append("\n")
                        }
                    }
                }
            }
        }.trim()
        // The buildString result was trimmed, dropping the newline left after the last frame.
        put("error_stack", stack)
    }

    fun getErrorCode(e: Throwable?) = when {
        e == null -> "0"
        // With a cause, both class names are joined, e.g. a RuntimeException wrapping an
        // IOException gives java.lang.RuntimeException/java.io.IOException.
        e.cause != null -> "${e.javaClass.name}/${e.cause?.javaClass?.name}"
        else -> e.javaClass.name
    }

    fun getErrorMessage(e: Throwable?) = when {
        e == null -> ""
        // In the cause case a null message is rendered as the text null by the string template,
        // while the no-cause case falls back to an empty string.
        e.cause != null -> "${e.message}/${e.cause?.message}"
        else -> e.message ?: ""
    }

}
