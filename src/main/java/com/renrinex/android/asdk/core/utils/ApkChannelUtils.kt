/*
 * Resolves the distribution channel string of the installed APK. Example apps may override it with
 * the debug_apk_channel entry in the app_asdk_sp preferences. Otherwise the APK at sourceDir is
 * read with ChannelReader, trying readV2 first and falling back to readV1. Read failures end in an
 * empty string.
 */
package com.renrinex.android.asdk.core.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.renrinex.android.channel.ChannelMagic
import com.renrinex.android.channel.ChannelReader
import com.renrinex.android.channel.ChannelResult

import java.io.File

import kotlin.jvm.JvmStatic

object ApkChannelUtils {

    /**
     * 兼容测试阶段重新打包的channel
     */
    @JvmStatic fun getApkChannel(context: Context): String {
        // 1.如果是testApk，则优先用testApk的预设channel
        if (ExampleAppDetector.isExampleApp()) {
            val prefs = context.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE)
            val debugApkChannel = prefs.getString("debug_apk_channel", "")
            if (!debugApkChannel.isNullOrEmpty()) {
                return debugApkChannel
            }
        }

        // 2.获取apk file，从中读取channel
        val packageName = context.packageName
        var apkPath = ""
        try {
            val pm = context.packageManager
            val appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
            apkPath = appInfo.sourceDir
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A missing source path or a missing file both yield an empty string before ChannelReader
        // is touched.
        if (apkPath.isEmpty()) {
            return ""
        }
        val file = File(apkPath)
        if (!file.exists()) {
            return ""
        }
        // 初始化channel读取器（只初始化一次）
        synchronized(ChannelReader::class.java) {
            if (ChannelReader.initialized) {
                ChannelReader.logger.warn("have been init")
            } else {
                ChannelReader.initialized = true
                if (TextUtils.isEmpty("!ASDK!")) {
                    throw Exception("init|v1Magic is empty")
                }
                val magic = "!ASDK!".toByteArray()
                ChannelMagic.v1Magic = magic
                ChannelMagic.v2BlockId = 2054712097
                ChannelReader.isCmd = false
                ChannelReader.logger.debug(String.format("init success|V1_MAGIC=%s|v2BlockId=%d|isCmd=%s",
                    String(magic), ChannelMagic.v2BlockId, if (ChannelReader.isCmd) "true" else "false"))
            }
        }
        // Starts from a default ChannelResult. If reading throws, the Throwable is only logged,
        // and the default's channel is returned, or an empty string when that channel is null.
        var result: ChannelResult = ChannelResult()
        try {
            if (file.exists() && file.isFile) {
                result = ChannelReader.readV2(file)
                if (!result.success) {
                    result = ChannelReader.readV1(file)
                }
            } else {
                throw Exception(String.format("getApkChannel|apk=%s,Does not exist or is not a file", file.absolutePath))
            }
        } catch (th: Throwable) {
            ChannelReader.logger.info(String.format("getApkChannel|apk=%s|%s", file.absolutePath, th.message))
        }
        return result.channel ?: ""
    }
}
