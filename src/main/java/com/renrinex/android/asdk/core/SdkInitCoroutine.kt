/*
 * Runs one SDK initialisation pass as a suspend function. It may start the device-id library, then
 * fetches the init response and, if that response is usable, merges its hosts, sorts its login
 * methods, stores the signing key and checks the app context before creating pay channels. Every
 * early return clears ASDKManager.initJob, records ASDKManager.lastInitError and calls
 * initCallBack with false. The final result reaches initCallBack from inside the
 * fetchAndCreatePayChannel callback. After that call returns, remote config is started and the web
 * channel plugin table is loaded, and that table is cached locally when it came from neither
 * assets nor a local file.
 */
package com.renrinex.android.asdk.core

import android.app.Activity
import com.dallevex.security.SecurityHub
import com.dallevex.security.SecurityListener
import com.dallevex.security.hydeviceid.NativeBridge
import com.renrinex.android.asdk.core.report.beacon.RiskDeviceUpdater
import android.content.res.AssetManager
import android.provider.Settings
import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.tencent.qmsp.sdk.u.U
import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.InitContextCheckException
import com.renrinex.android.asdk.channel.web.WebChannelPluginManager
import com.renrinex.android.asdk.core.login.LoginManager
import com.renrinex.android.asdk.core.login.LoginMethodComparator
import com.renrinex.android.asdk.core.manager.HostManager
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.report.ApplicationHolder
import com.renrinex.android.asdk.core.report.PaymentReporter
import com.renrinex.android.asdk.core.report.datong.DatongReport
import com.renrinex.android.asdk.core.utils.JsonMapParser
import java.io.FileInputStream
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString

suspend fun sdkInitCoroutine(
    initCallBack: ((Boolean) -> Unit)?,
    config: SDKInitConfig
) {
    // The device-id library reports the device and hands the risk device id on to the SDK, once:
    // init passes no callback, its retries do.
    if (initCallBack == null && NativeBridge.nativeModuleLoaded) {
        val risk = RiskDeviceUpdater()
        // The listener reads the native id each time the hub notifies it; a null id is skipped,
        // any other is passed to RiskDeviceUpdater.onRiskDeviceId.
        SecurityHub.getInstance().listeners.add(SecurityListener { NativeBridge.getSDIDNative()?.let(risk::onRiskDeviceId) })
        NativeBridge.init()
    }
    ASDKManager.refreshDeviceInfo()
    var result: SDKInitRsp? = null
    // A throwing fetch is logged, reported and kept as lastInitError, and result stays null so the
    // check below ends init; a successful fetch is reported with a null error.
    try {
        result = ASDKManager.service.fetchSdkInit()
        PaymentReporter.reportAsdkInitResult(null)
    } catch (t: Throwable) {
        ASDKManager.log.error("init error. $t")
        PaymentReporter.reportAsdkInitResult(t)
        ASDKManager.lastInitError = t
    }


    // A response without an encryption block counts as empty, and lastInitError is then
    // overwritten with "app info empty" even when the fetch itself threw.
    if (result == null || result.encryption == null) {
        ASDKManager.initJob = null
        ASDKManager.lastInitError = Exception("app info empty")
        ASDKManager.log.error("init error. result empty.")
        result?.loginMethodList

        initCallBack?.invoke(false)
        return
    }

    ASDKManager.log.info("init method success.")
    // The candidate list is replaced, not merged, so a retry drops packages only the earlier
    // response listed; a null packageNames leaves it empty.
    ASDKManager.candidatePackages.clear()
    ASDKManager.candidatePackages.addAll(result.packageNames ?: emptyList())

    // Response hosts are appended without duplicates, e.g. asdkHosts [a] plus biz [a, b] gives [a,
    // b]; an empty or missing list only logs an error and keeps the current hosts.
    with(HostManager) {
        if (result.hosts?.biz.isNullOrEmpty()) {
            HostManager.log.error("biz host is null.")
        } else {
            if (null != result.hosts) {
                if (null != result.hosts!!.biz) {
                    for (s in result.hosts!!.biz!!) {
                        if (!HostManager.asdkHosts.contains(s)) {
                            HostManager.asdkHosts.add(s)
                        }
                    }
                }
            }
        }
        if (result.hosts?.beaconReport.isNullOrEmpty()) {
            HostManager.log.error("report host is null.")
        } else {
            if (null != result.hosts) {
                if (null != result.hosts!!.beaconReport) {
                    for (s in result.hosts!!.beaconReport!!) {
                        if (!HostManager.reportHosts.contains(s)) {
                            HostManager.reportHosts.add(s)
                        }
                    }
                }
            }
        }
        HostManager.log.debug("1: ${HostManager.initHosts} 2: ${HostManager.asdkHosts} 3: ${HostManager.reportHosts}")
    }

    // 启动大统计

    val params = mutableMapOf<String, String?>()

    // The flag defaults to false and is written true right after with a synchronous commit, so
    // is_first_active is "1" on the first run only and "0" on every later init.
    val appActive =
        !ApplicationHolder.app.getSharedPreferences("app_asdk_sp", Activity.MODE_PRIVATE)
            .getBoolean("first_in", false)
    ApplicationHolder.app.getSharedPreferences("app_asdk_sp", Activity.MODE_PRIVATE).edit()
        .putBoolean("first_in", true)
        .commit()
    params["is_first_active"] = if (appActive) "1" else "0"
    DatongReport.reportEventAsync("start_up", params)

    DatongReport.reportEventAsync("turn_foreground", mutableMapOf())

    // The response list is copied so it can be sorted; an empty or null list leaves
    // LoginManager.loginMethods unchanged, and the logging below then prints the earlier methods.
    val loginMethods =
        mutableListOf<LoginMethod>().apply {
            result.loginMethodList?.let { list ->
                addAll(list)
            }
        }

    // 根据顺序存储到LoginManager中
    if (loginMethods.isNotEmpty()) {
        // 使用比较器进行排序
        val sortedMethods = loginMethods.sortedWith(LoginMethodComparator())
        LoginManager.loginMethods = ArrayList(sortedMethods)
        LoginManager.logger.info("init loginMethods-size:${loginMethods.size}")
    }
    LoginManager.logger.debug("----loginMethods--size---"+LoginManager.loginMethods.size)
    LoginManager.loginMethods.forEach{
        LoginManager.logger.info(it.toString())
    }
    ASDKManager.log.info("init loginMethodList.${result.loginMethodList}")

    // The key is stored before the context check, so it stays set even when that check fails
    // below.
    ASDKManager.signKey = result.encryption.privateKey
    // Both signatures are lower-cased with the root locale, and a missing one is passed as an
    // empty string.
    try {
        // init context
        val errMsg = NetCore.initContext(
            ASDKManager.app,
            result.encryption.apkSign?.lowercase(Locale.ROOT) ?: "",
            result.encryption.debugApkSign?.lowercase(Locale.ROOT) ?: ""
        )
        // A null or empty message means success. A non-empty one fails init: the reported error is
        // InitContextCheckException, while lastInitError holds ASDKNotInitializedException with
        // the same message.
        if (!TextUtils.isEmpty(errMsg)) {
            ASDKManager.log.warn("init context error.")
            val error = InitContextCheckException(errMsg!!)
            PaymentReporter.reportInitContextResult(error)
            ASDKManager.lastInitError = ASDKNotInitializedException(errMsg)
            ASDKManager.initJob = null
            initCallBack?.invoke(false)
            return
        } else {
            PaymentReporter.reportInitContextResult(null)
        }
    } catch (t: Throwable) {
        // A throw from initContext ends init the same way as an error message, but keeps the
        // original throwable as lastInitError.
        ASDKManager.log.warn("init context error. detail: $t")
        ASDKManager.lastInitError = t
        PaymentReporter.reportInitContextResult(t)
        ASDKManager.initJob = null
        initCallBack?.invoke(false)
        return
    }
    ASDKManager.log.info("init context success...")

    // With true, afterInitContextSuccess runs and initJob is cleared; with false, initJob is left
    // as it is and only initCallBack hears false.
    ASDKManager.fetchAndCreatePayChannel(config) {
        if (it) {
            ASDKManager.afterInitContextSuccess(config)
            ASDKManager.initJob = null
            ASDKManager.log.info("init all success...")

            // 如果是调试模式，就打印android_id、GAID和OAID
            if (ASDKManager.config?.isDebug == true){
                // The three ids are read on the IO dispatcher, and each read falls back to an
                // empty string if it throws, so one failure does not stop the log line.
                CoroutineScope(Dispatchers.IO).launch{
                    val androidId = try { Settings.Secure.getString(ASDKManager.app.contentResolver, Settings.Secure.ANDROID_ID) ?: "" } catch (t: Exception) { "" }
                    val gaid = try { AdvertisingIdClient.getAdvertisingIdInfo(ASDKManager.app).id ?: "" } catch (t: Exception) { "" }
                    val oaid = try { U.getOAIDSync(ASDKManager.app) } catch (t: Exception) { "" }
                    ASDKManager.log.info("ASDK init succeed, your android_id=$androidId, gaid=$gaid, oaid=$oaid")
                }
            }
        }
        initCallBack?.invoke(it)
    }

    // This runs whether or not pay channel creation succeeded.
    ASDKManager.initRemoteConfig()

    // load web channel config
    WebChannelPluginManager.loadConfig()

    try {
        // A null stream skips parsing and leaves the current plugin table unchanged.
        val stream = WebChannelPluginManager.openScript(WebChannelPluginManager.configUrl)
        if (stream != null) {

            stream.use {
                val text = stream.readBytes().toString(charset = Charsets.UTF_8)
                if (stream !is AssetManager.AssetInputStream && stream !is FileInputStream) {
                    // cache the config when it was not read from assets or a local file
                    val cacheFile =
                        WebChannelPluginManager.getCacheFile(WebChannelPluginManager.configUrl)
                    // A failed cache write is ignored so the config that was just read is still
                    // parsed.
                    try {
                        cacheFile.parentFile?.mkdirs()
                        cacheFile.writeText(text)
                    } catch (t: Throwable) {

                    }
                }

                // The decoded list replaces plugins and pluginsByHost is rebuilt from scratch; if
                // two plugins list the same host, the later one wins.
                WebChannelPluginManager.plugins =
                    JsonMapParser.json.decodeFromString(text)
                WebChannelPluginManager.pluginsByHost.clear()
                WebChannelPluginManager.plugins?.forEach {
                    it.hosts.forEach { host ->
                        WebChannelPluginManager.pluginsByHost[host] = it
                    }
                }
            }

        }

    } catch (t: Throwable) {
        // Any failure in opening, reading or decoding is only printed and does not change the
        // result passed to initCallBack.
        t.printStackTrace()
    }
}
