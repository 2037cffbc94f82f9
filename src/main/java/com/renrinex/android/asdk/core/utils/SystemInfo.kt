/*
 * Supplies cached device facts: whether the OS brand is HarmonyOS, a User-Agent string, and the
 * supported ABIs. The User-Agent puts the system http.agent in front of a default agent. Both
 * cached values are computed on the first request and kept for the rest of the process.
 */
package com.renrinex.android.asdk.core.utils

import android.os.Build
import com.dallevex.security.hydeviceid.StringConcat
import kotlin.jvm.JvmStatic
import okhttp3.Request

object SystemInfo {

    private var userAgent: String? = null

    private val userAgentLock = Any()

    private val defaultUserAgent: String = StringConcat.concat("renrinex/asdk/", "1.0.13")

    private var harmonyOsFlag: Boolean? = null

    @JvmStatic fun getOsBrand(): String {
        if (harmonyOsFlag == null){
            // Reflectively calls getOsBrand on com.huawei.system.BuildEx. If the class or method
            // is missing, or the call throws, the flag becomes false and "android" is returned
            // from then on.
            harmonyOsFlag = try {
                val clazz = Class.forName("com.huawei.system.BuildEx")
                val method = clazz.getMethod("getOsBrand")
                "harmony" == method.invoke(clazz)
            }catch (e: Exception){
                false
            }
        }
        return if (harmonyOsFlag!!) "harmony" else "android"
    }

    fun getUserAgent(): String {
        if (userAgent == null) {
            synchronized(userAgentLock) {
                if (userAgent == null) {
                    val systemUa = System.getProperty("http.agent")
                    // Built once under userAgentLock. For example, a system agent "Dalvik/2.1.0"
                    // yields "Dalvik/2.1.0; " followed by the default agent, while an empty or
                    // null one yields the default alone.
                    userAgent = if (systemUa.isNullOrEmpty()) {
                        defaultUserAgent
                    } else {
                        // 如果系统 UA 非法，拼接后会报错，这时候只能去除 System UA
                        var newUa = "$systemUa; $defaultUserAgent"
                        try {
                            Request.Builder().header("User-Agent", newUa)
                        } catch (e: Exception) {
                            newUa = defaultUserAgent
                        }
                        newUa
                    }
                }
            }
        }
        return userAgent!!
    }

    fun getSupportedAbis(): Array<String> {
        return Build.SUPPORTED_ABIS
    }
}
