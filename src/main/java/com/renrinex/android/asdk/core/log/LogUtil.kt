/*
 * Every line from here goes through the one logger named ASDK, so it reaches logcat, the day's log
 * file and the game callback with the tag in front.
 */
package com.renrinex.android.asdk.core.log

/**
 * 带 tag 的日志入口，写入同一个 Logger
 */
object LogUtil {

    @JvmStatic
    val logger: Logger = LoggerFactory.getLogger("ASDK")

    @JvmStatic
    fun debug(tag: String, msg: Any?) = logger.debug("$tag: $msg")

    @JvmStatic
    fun info(tag: String, msg: Any?) = logger.info("$tag: $msg")

    @JvmStatic
    fun warn(tag: String, msg: Any?) = logger.warn("$tag: $msg")

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, msg: Any? = null, e: Throwable? = null) {
        // With no message only the tag is logged, and error(tag, null, e) still prints the stack
        // after it.
        val text = if (msg == null) tag else "$tag: $msg"
        if (e == null) logger.error(text) else logger.error(text, e)
    }
}
