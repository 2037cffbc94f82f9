/*
 * getLogger builds a new Logger on every call, and all of them share write. write puts time, level
 * letter and logger name in front of each line, appends it to the day's file once initLogFactory
 * has set the folder, and then hands it to the callback. Before init, lines reach only logcat and
 * the callback.
 */
package com.renrinex.android.asdk.core.log

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日志工厂：按名字给出 Logger，并把日志行写入 SAVE_FILE_PATH 下按天分的文件
 */
object LoggerFactory {

    /**
     * 日志文件目录，initLogFactory 之后才有值
     */
    @JvmStatic
    var SAVE_FILE_PATH: String = ""
        private set

    private var callBack: LoggedCallBack? = null

    /**
     * Keys are the android.util.Log priorities VERBOSE to ERROR; any other level prints as its
     * number.
     */
    private val levels = mapOf(2 to "V", 3 to "D", 4 to "I", 5 to "W", 6 to "E")

    @JvmStatic
    fun getLogger(name: String): Logger = Logger(name)

    @JvmStatic
    fun initLogFactory(context: Context) {
        val dir = File(context.filesDir, "asdk_log")
        dir.mkdirs()
        SAVE_FILE_PATH = dir.absolutePath
    }

    @JvmStatic
    fun setLoggedCallBack(back: LoggedCallBack?) {
        callBack = back
    }

    /**
     * Synchronized so lines from several threads don't interleave in the file; the callback also
     * runs inside this lock.
     */
    @Synchronized
    internal fun write(level: Int, name: String, text: String) {
        val now = Date()
        val line = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) +
                " ${levels[level] ?: level}/$name: $text"
        if (SAVE_FILE_PATH.isNotEmpty()) {
            try {
                File(SAVE_FILE_PATH, "asdk_" + SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log")
                    .appendText(line + "\n")
            } catch (_: Exception) {
            }
        }
        callBack?.onLogged(line)
    }
}
