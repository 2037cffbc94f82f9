package com.renrinex.android.asdk.core.client

import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.utils.ApkChannelUtils
import com.renrinex.android.asdk.core.utils.DeviceInfoUtils

/**
 * Facts about the host app: its channel and version, and the SDK's version.
 */
object ClientUtils {

    /** The channel read once from the APK (ApkChannelUtils); "" when it has none. */
    private val apkChannel: String by lazy { ApkChannelUtils.getApkChannel(ASDKManager.app) }

    @JvmStatic
    fun getChannel(): String = apkChannel

    /** The host app's version name. */
    @JvmStatic
    fun getVersion(): String = DeviceInfoUtils.packageInfo.versionName ?: ""

    /** The SDK's version name and code. */
    @JvmStatic
    fun getASDKVersionInfo(): String = "1.0.13_10013"
}
