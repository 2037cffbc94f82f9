/*
 * Each level method passes its android.util.Log priority to one formatter, which fills
 * placeholders left to right and then sends the same text to logcat under the logger's name and to
 * LoggerFactory.write.
 */
package com.renrinex.android.asdk.core.log

import android.util.Log

/**
 * SDK 日志：slf4j 风格的 `{}` 占位符，末尾的 Throwable 作为异常输出。
 * 每一行写入 logcat、日志文件（LoggerFactory.SAVE_FILE_PATH）和游戏的 LoggedCallBack。
 */
class Logger(val name: String) {

    fun debug(msg: String?, vararg args: Any?) = log(Log.DEBUG, msg, args)

    fun info(msg: String?, vararg args: Any?) = log(Log.INFO, msg, args)

    fun warn(msg: String?, vararg args: Any?) = log(Log.WARN, msg, args)

    fun error(msg: String?, vararg args: Any?) = log(Log.ERROR, msg, args)

    private fun log(level: Int, msg: String?, args: Array<out Any?>) {
        // A Throwable is taken only from the last place and is never put into a placeholder, so
        // error("failed {}", e) keeps the braces.
        val error = args.lastOrNull() as? Throwable
        val rest = if (error != null) args.dropLast(1) else args.toList()
        val text = StringBuilder()
        var next = 0
        var i = 0
        val pattern = msg ?: "null"
        while (i < pattern.length) {
            // Placeholders past the last argument stay as they are, so info("{} and {}", 1) gives
            // "1 and {}", while info("x {}", 1, 2) gives "x 1 2".
            if (next < rest.size && pattern.startsWith("{}", i)) {
                text.append(rest[next++])
                i += 2
            } else {
                text.append(pattern[i++])
            }
        }
        // 未被占位符用到的参数附在末尾
        while (next < rest.size) text.append(' ').append(rest[next++])
        // The stack trace follows the text on a new line, so logcat, file and callback all get it.
        if (error != null) text.append('\n').append(Log.getStackTraceString(error))
        Log.println(level, name, text.toString())
        LoggerFactory.write(level, name, text.toString())
    }
}
