/*
 * Feeds the reporting library in two ways: public parameters go both to VideoReportInner and into
 * a local publicParams copy, and custom events go through ReportApi.reportCustomEvent. Event sends
 * are posted to the main-thread handler from HandlerHolder. The advertising-id lookup runs on the
 * ThreadPoolManager pool.
 */
package com.renrinex.android.asdk.core.report.datong

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.tencent.qqlive.module.videoreport.ReportApi
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.thread.HandlerHolder
import com.renrinex.android.asdk.core.thread.ThreadPoolManager
import com.renrinex.android.asdk.core.utils.NetworkStateChecker

import java.util.Collections
import java.util.ConcurrentModificationException
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

object DatongReport {
    private val logger: Logger = LoggerFactory.getLogger("DTReportApi")
    /**
     * Holds messages already sent by reportNetError for the life of the process. A null message is
     * stored as one entry, so only the first error without a message is reported.
     */
    private val reportedErrors: MutableSet<String?> = Collections.synchronizedSet(HashSet())


    val publicParams = ConcurrentHashMap<String, String>()

    /**
     * This is a blocking Play services call, so postFetchGaid runs it off the caller's thread. A
     * null id becomes "ads_null" and any exception becomes "gaid_exception", so the gaid parameter
     * is always set.
     */
    fun fetchGaid() {
        val value = try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ASDKManager.app)
            adInfo?.id ?: "ads_null"
        } catch (e: Exception) {
            e.printStackTrace()
            "gaid_exception"
        }
        putPublicParam("gaid", value)
    }

    fun postFetchGaid() {
        ThreadPoolManager.getInstance().execute { fetchGaid() }
    }

    fun refreshNetworkState() {
        val networkAvailable = NetworkStateChecker.isNetworkAvailable(ASDKManager.app)
        logger.info("refreshNetworkAvailable, 刷新网络是否可用: $networkAvailable")
        putPublicParam("network_available", networkAvailable.toString())
    }

    /**
     * Writes to the reporting SDK and to the local map together so the two stay in step. The map
     * stores the value through toString, e.g. Boolean true becomes "true", and a repeated key
     * replaces the old value.
     */
    fun putPublicParam(key: String, value: Any?) {
        // A value the device does not have (null) is kept as an empty string.
        VideoReportInner.getInstance().setPublicParam(key, value ?: "")
        DatongReport.publicParams[key] = (value ?: "").toString()
    }

    private fun sendEvent(id: String, params: Map<String, Any?>) {
        try {
            ReportApi.reportCustomEvent(id, params)
        } catch (e: ConcurrentModificationException) {
            logger.warn("custom event report error: {}", e.message, e)
        }
    }

    @JvmStatic
    fun reportEventAsync(id: String, params: Map<String, Any?>) {
        HandlerHolder.getMainHandler().post {
            sendEvent(id, params)
        }
    }

    @JvmStatic
    fun reportLoadWebEvent(isWebView:Boolean, url:String) {
        // Skips the report entirely while a login or payment is in progress. The init flag is read
        // before posting, so the event reflects the state at call time rather than when the main
        // thread runs it.
        if (ASDKManager.isLogining || ASDKManager.isisPaying()){
            return
        }
        val hasInit = ASDKManager.hasInit()
        LogUtil.info("--reportLoadWebEvent--", "----hasInited:$hasInit, isWebView:$isWebView, url:$url, ")
        HandlerHolder.getMainHandler().post {
            reportWebUrlLoad(hasInit, isWebView, url)
        }
    }

    @JvmStatic
    fun reportWebUrlLoad(hasInited:Boolean, isWebView:Boolean, url:String) {
        try {
            val params = HashMap<String, Any>()
            params["hasInited"] = hasInited.toString()
            params["isWebView"] = isWebView.toString()
            params["url"] = url
            ReportApi.reportCustomEvent("asdk_load_web_url", params)

        } catch (e: ConcurrentModificationException) {
            logger.warn("custom event report error: {}", e.message, e)
        }
    }

    @JvmStatic
    fun reportNetError(url: String, method: String, e: Throwable) {
        logger.debug("urlError url: {}, method: {}, msg: {}", url, method, e.message)
        val msg = e.message
        // Deduplicates on the exception message alone. A second error with the same message but a
        // different url or method is therefore not sent.
        if (!reportedErrors.contains(msg)) {
            reportedErrors.add(msg)
            val params = HashMap<String, Any?>()
            params["return_code"] = msg
            params["url"] = url
            params["method"] = method
            reportEventAsync("net_error_result", params)
        }
    }
}
