/*
 * Connects the tddiag LoggerAdapter interface to the SDK's logging. Diagnosis messages go to
 * LogUtil.logger, and log files are read from LoggerFactory.SAVE_FILE_PATH.
 */
package com.renrinex.android.asdk.core

import com.tencent.tddiag.protocol.LoggerAdapter
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.log.LoggerFactory
import java.io.File

/**
 * tddiag 诊断的 logger 适配器：把日志文件与日志打印接到 SDK 的日志体系上。
 */
internal class DiagnoseLoggerAdapter : LoggerAdapter {

    override fun getLogFiles(startTime: Long, endTime: Long): MutableList<File> {
        val logFiles = mutableListOf<File>()
        // 日志目录不存在时返回空列表
        File(LoggerFactory.SAVE_FILE_PATH).listFiles()?.forEach {
            logFiles.add(it)
        }
        return logFiles
    }

    override fun setColorLevel(level: Int) {
    }

    override fun printDiagnoseLog(tag: String, msg: String, e: Throwable?) {
        val l = LogUtil.logger
        l.debug(tag, msg)
        // A throwable is logged a second time at error level, and that call takes msg where the
        // tag would go.
        if (e != null) l.error(msg, e)
    }

    override fun flushLog() {
    }

}
