/*
 * Turns each batch passed in by the Beacon network layer into a filtered upload and a success
 * reply for that layer. request decodes the batch, and sendPackage drops events according to the
 * sampling flags, re-encodes the rest with BeaconPayloadCodec and posts it through doRequest. On
 * each failure, doRequest moves to another report host through retryRequest. The companion object
 * holds the shared config, which loadConfig refills from preferences; its init block runs
 * loadConfig once, before any request reads it.
 */
package com.renrinex.android.asdk.core.report.beacon

import android.text.TextUtils
import com.tencent.beacon.base.net.BResponse
import com.tencent.beacon.base.net.adapter.AbstractNetAdapter
import com.tencent.beacon.base.net.call.Callback
import com.tencent.beacon.base.net.call.JceRequestEntity
import com.tencent.beacon.base.net.call.e_2
import com.tencent.beacon.base.net.d_2
import com.tencent.beacon.pack.EventRecordV2
import com.tencent.beacon.pack.RequestPackageV2
import com.tencent.beacon.pack.ResponsePackageV2
import com.tencent.beacon.pack.a_2
import com.tencent.beacon.pack.b_2
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.HostManager
import com.renrinex.android.asdk.core.report.datong.DatongReport
import com.renrinex.android.asdk.core.report.datong.ReportEventSender
import com.renrinex.android.asdk.core.utils.PrefsUtils
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

/**
 * 信标上报
 */
class BeaconHttpAdapter() : AbstractNetAdapter() {
    /**
     * Empty body, so requests arriving through this overload are never sent and their callback is
     * never called.
     */
    override fun request(entity: e_2?, callback: Callback<BResponse>?) { }

    override fun request(jceRequestEntity: JceRequestEntity?, callback: Callback<ByteArray>) {
        if (jceRequestEntity == null) {
            logger.debug("requestInner return, entity == null")
            return
        }
        try {
            // A reportType of "0" skips the upload. Any other value goes to sendPackage, which
            // also returns null when filtering leaves no events.
            val response: BResponse? = when (reportType) {
                "0" -> {
                    logger.debug("requestInner return, type = REPORT_BEACON_TYPE_NONE")
                    null
                }
                else -> {
                    sendPackage(jceRequestEntity)
                }
            }
            logger.debug("requestInner response = $response, type = $reportType")
            // Decodes entity.content again, so this logs the batch as submitted, not the filtered
            // package sendPackage built from its own decoded copy.
            logReportBatch(jceRequestEntity.content)
            if (response != null) {
                callback.onResponse(response.body)
            } else {
                // With no server reply, the stored default response package is stamped with the
                // local clock and encoded like a real reply, so the callback still gets a success
                // body.
                val responsePackageV2 = ResponsePackageV2()
                val decode = BeaconPayloadCodec.decode(BeaconPayloadCodec.defaultResponse)
                responsePackageV2.readFrom(a_2(decode))
                responsePackageV2.serverTime = System.currentTimeMillis()
                val bb = b_2()
                responsePackageV2.writeTo(bb)
                callback.onResponse(BeaconPayloadCodec.encode(bb.b()))
            }
        } catch (t: Throwable) {
            // Any Throwable, including a JSON parse error from sendPackage, becomes a failure with
            // code "499" and -1.
            logger.debug("report error: {}, msg: {}", t.javaClass, t.message)
            callback.onFailure(
                d_2(
                    "BeaconHttpAdapterLog",
                    "499",
                    -1,
                    "https other error: ${t.message}",
                    t
                )
            )
        }
    }

    fun logReportBatch(bytes: ByteArray?) {
        val requestPackageV2 : RequestPackageV2? = loadRequestPkgV2(bytes)
        logger.debug("report batch size: ${requestPackageV2!!.events.size}")
        for (event in requestPackageV2!!.events) {
            logger.debug("event code: ${event.eventCode}, ip: ${event.srcIp}")
        }
    }

    /**
     * Filters the decoded batch in place, uploads what is left and rewrites the reply. Returns
     * null when content is null or no events remain, and throws when doRequest gives up or the
     * reply is not JSON.
     */
    @Throws(Throwable::class)
    fun sendPackage(entity: JceRequestEntity): BResponse? {
        // Added to the entity's own header map, which is passed below as the request headers.
        entity.header.put("Content-Type", "application/octet-stream; charset=UTF-8")
        val bytes : ByteArray? = entity.content
        val requestPackageV2 : RequestPackageV2? = loadRequestPkgV2(bytes)
        requestPackageV2 ?: return null
        // On a beacon sample hit, every event is kept except those in needSampleKeys, which are
        // dropped unless the sampled group also hit. On a miss, only whitelisted events pass, and
        // then the same sample filter runs.
        if (needReportBeacon) {
            if (!needReportSampleEvent){
                filterSampledEvents(requestPackageV2)
            }
        } else {
            val events : MutableList<EventRecordV2> = ArrayList()
            for (e in requestPackageV2.events) {
                // The prefix test keeps codes like "first_open_x" even if needReportKeys no longer
                // lists "first_open".
                if (needReportKeys.contains(e.eventCode) || (!TextUtils.isEmpty(e.eventCode) && e.eventCode.startsWith("first_open"))) {
                    events.add(e)
                }
            }
            // Replaces the list contents in place, so the same package object is written out
            // below.
            requestPackageV2.events.clear()
            requestPackageV2.events.addAll(events)
            filterSampledEvents(requestPackageV2)
        }
        if (requestPackageV2.events.isNullOrEmpty()) return null
        val reqHeader = entity.header
        val bb = b_2()
        requestPackageV2.writeTo(bb)
        val compressReqData = BeaconPayloadCodec.encode(bb.b())
        val response = doRequest(reqHeader, compressReqData, null, 1)
        // Uses the platform default charset. A body that is not a JSON object throws here.
        val decodeJson = JSONObject(String(response.body, Charset.defaultCharset())) // 返回体读成JSONObject
        val bsDefaultPayload = BeaconPayloadCodec.decode(BeaconPayloadCodec.defaultResponse)
        val defaultResp = ResponsePackageV2()
        defaultResp.readFrom(a_2(bsDefaultPayload))
        // Only serverTime comes from the server; every other field comes from the stored default
        // response. A reply without the key gets the local clock.
        defaultResp.serverTime = decodeJson.optLong("serverTime", System.currentTimeMillis()) // 请求成功则更新成体结果的serverTime
        val rsp = b_2()
        defaultResp.writeTo(rsp)
        // Overwrites the raw HTTP body, so request's callback receives the encoded package, not
        // the server's JSON.
        response.body = BeaconPayloadCodec.encode(rsp.b()) // 返回体是前面读过的，现在要补充serverTime，所以编成bytes
        return response
    }

    /**
     * Each call reads a fresh RequestPackageV2 from the decoded bytes, so callers never share a
     * package. Null input gives null.
     */
    private fun loadRequestPkgV2(compressReqData: ByteArray?): RequestPackageV2? {
        compressReqData ?: return null
        val rus = BeaconPayloadCodec.decode(compressReqData) // 先解出请求体的bytes
        val reader = a_2(rus)
        val requestPackageV2 = RequestPackageV2()
        requestPackageV2.readFrom(reader) // 解析出请求包
        return requestPackageV2
    }

    companion object {
        val logger = LoggerFactory.getLogger("BeaconHttpAdapterLog")
        /**
         * Set by the init block and each loadConfig call from "report_beacon_type". An empty value
         * gives "2".
         */
        var reportType : String

        const val defaultSampleValue: Long = 100 // 百分制，默认百分百要上报
        val sampleTotal: Long = defaultSampleValue // 百分制的总数
        /**
         * The init block runs loadConfig after these initializers, so these defaults are replaced
         * before first use.
         */
        var needReportBeacon: Boolean = false // beacon采样命中标记
        var needReportKey: String = "first_open"
        var reportSampleEvents: String = "AppAdRequest"
        /**
         * Both lists are cleared and refilled from ';'-separated preference strings on every
         * loadConfig call.
         */
        val needReportKeys = ArrayList<String>()
        val needSampleKeys = ArrayList<String>()
        var reportSampleRate: Double = 1.0 // 都需要采的组采样率， 默认百分百要上报
        var needReportSampleEvent: Boolean = false // 都需要采的组命中标记

        init {
            val type = PrefsUtils.getString(ASDKManager.app, "report_beacon_type")
            reportType = if (TextUtils.isEmpty(type)) "2" else type // 默认为2
            loadConfig()
        }

        /**
         * Drops events whose code is in needSampleKeys unless the sampled group hit. For example,
         * with keys [AppAdRequest] and a miss, a batch of AppAdRequest and first_open keeps only
         * first_open.
         */
        fun filterSampledEvents(requestPackageV2: RequestPackageV2) {
            if (needReportSampleEvent){
                return
            }
            val events : MutableList<EventRecordV2> = ArrayList()
            for (e in requestPackageV2.events) {
                if (!needSampleKeys.contains(e.eventCode)) {
                    events.add(e)
                }
            }
            requestPackageV2.events.clear()
            requestPackageV2.events.addAll(events)

        }


        /**
         * Re-reads all reporting settings from preferences and recomputes both sampling flags
         * through ReportEventSender.shouldReport, so each call may change them.
         */
        @Synchronized
        fun loadConfig() {
            // Out of 100: a stored "30" gives range 30 of sampleTotal 100. A non-numeric value is
            // logged and leaves 100.
            var sampleRange: Long = defaultSampleValue // 百分制，默认百分百要上报
            val sample = PrefsUtils.getString(ASDKManager.app, "logReportSampleBeacon")
            LogUtil.debug("DTReportLog", "needReport key logReportSampleBeacon, config:$sample")
            try {
                if (!TextUtils.isEmpty(sample)) {
                    sampleRange = sample.toLong()
                }
            } catch (e : Exception) {
                LogUtil.logger.warn(e.message, e)
            }
            needReportBeacon = ReportEventSender.shouldReport(sampleRange, sampleTotal)
            var pType = PrefsUtils.getString(ASDKManager.app,"report_beacon_type")
            reportType = if (TextUtils.isEmpty(pType)) "2" else pType
            pType = PrefsUtils.getString(ASDKManager.app,"needReportKey")
            if (!TextUtils.isEmpty(pType)) {
                needReportKey = pType
            }
            needReportKeys.clear()
            // Splits on ';' and drops only trailing empty pieces. "first_open;launch;" gives
            // [first_open, launch], while "a;;b" keeps an empty middle entry.
            needReportKeys.addAll(listOf(*needReportKey.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()))
            val reportSampleEvents = PrefsUtils.getString(ASDKManager.app, "reportSampleEvents")
            if (!TextUtils.isEmpty(reportSampleEvents)) {
                this.reportSampleEvents = reportSampleEvents
            }
            needSampleKeys.clear()
            needSampleKeys.addAll(listOf(*this.reportSampleEvents.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()))
            val sampleRateStr = PrefsUtils.getString(ASDKManager.app, "reportSampleRate")
            if (!TextUtils.isEmpty(sampleRateStr)) {
                try {
                    reportSampleRate = java.lang.Double.valueOf(sampleRateStr)
                } catch (e : NumberFormatException) {
                    // 格式错误时保留原值
                }
            }
            // Scales the rate to a total of 10000. For example, 0.25 becomes 2500, and the default
            // 1.0 becomes 10000.
            val sampleRate = reportSampleRate * 10000
            needReportSampleEvent = ReportEventSender.shouldReport(sampleRate.toLong(), 10000)
            logger.debug("reportType:$reportType, needReportBeacon:$needReportBeacon, needReportKey:${needReportKeys}, needSampleKeys:${needSampleKeys}, needReportSampleEvent:$needReportSampleEvent")
        }


        /**
         * Posts the payload to the host plus "/app/report". A non-200 status or an exception goes
         * to retryRequest, which switches host and calls back here with retry plus one. This
         * repeats until getHost returns an empty URL, and then fallbackError is thrown.
         */
        @Suppress("DuplicatedCode")
        fun doRequest(headers: Map<String, String?>, payload: ByteArray?, fallbackError: Throwable?, retry: Int) : BResponse {
            // Only the first attempt, with retry 1, passes true to getHost.
            val url     = HostManager.getHost("report", retry == 1)
            logger.debug("doRequest url: {}, retry: {}", url, retry)
            if (TextUtils.isEmpty(url)) {
                throw fallbackError!!
            }
            try {
                val conn = openConnection("$url/app/report", headers)
                // Redirects are not followed, so a 3xx status counts as a failure and moves on to
                // the next host.
                conn.instanceFollowRedirects = false
                conn.connect()
                conn.outputStream?.let {
                    if (payload != null) {
                        it.write(payload)
                        it.close()
                    }
                }
                val responseCode    = conn.responseCode
                val requestMessage  = conn.responseMessage
                if (responseCode != 200) {
                    logger.debug("net error. code: $responseCode message: $requestMessage")
                    conn.disconnect()
                    return retryRequest(
                        url = url,
                        headers = headers,
                        payload = payload,
                        e = IOException(
                            "BeaconHttpAdapter code: $responseCode msg: $requestMessage"
                        ),
                        retry = retry
                    )
                }
                val input = conn.inputStream
                val data = readStream(input)
                return BResponse(conn.headerFields, responseCode, requestMessage, data)
            } catch (e: Throwable) {
                return retryRequest(
                    url = url,
                    headers = headers,
                    payload = payload,
                    e = e,
                    retry = retry
                )
            }
        }

        /**
         * Returns an unconnected POST connection with 30 s connect and 10 s read timeouts, copying
         * each header in as a request property.
         */
        fun openConnection(urlStr: String, headers: Map<String, String?>): HttpURLConnection {
            val conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.connectTimeout = 30000
            conn.readTimeout = 10000
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.doInput = true
            for ((key, value) in headers) {
                conn.setRequestProperty(key, value)
            }
            return conn
        }

        /**
         * Reports the error and asks HostManager to switch away from the failed url for this retry
         * count. Then it recurses into doRequest, passing e as the error to throw once no host
         * remains.
         */
        fun retryRequest(
            url: String,
            headers: Map<String, String?>,
            payload: ByteArray?,
            e: Throwable,
            retry: Int
        ) : BResponse {
            logger.debug("--------------------")
            DatongReport.reportNetError(url, "report", e)
            HostManager.switchHost(url, "report", retry)
            logger.debug("上报开始重试: {}, {}", HostManager.getHost("report", false), retry + 1)
            return doRequest(headers, payload, e, retry + 1)
        }

        /**
         * Copies the stream in 2048-byte chunks until read returns -1. Both streams are closed in
         * finally, even if a read throws.
         */
        fun readStream(input: InputStream): ByteArray {
            val output = ByteArrayOutputStream()
            try {
                val buffer = ByteArray(2048)
                var bytes: Int
                while (input.read(buffer).also { bytes = it } != -1) {
                    output.write(buffer, 0, bytes)
                }
                output.flush()
                return output.toByteArray()
            } finally {
                output.close()
                input.close()
            }
        }
    }
}
