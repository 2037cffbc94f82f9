/*
 * Sends SDK API calls over HTTP, tags each request with app and device identifiers, and fails over
 * to another host when an attempt fails. sendRequest starts at attempt 1. sendWithRetry asks
 * HostManager for a host, wraps the encrypted payload in a JSON body, adds headers from
 * buildRequest and buildParams, and enqueues the request on one lazily built OkHttpClient. A
 * transport error, a non-200 status or a build exception goes to retryRequest, which switches host
 * and calls sendWithRetry again with the next count. This repeats until HostManager returns an
 * empty host, and then the caller gets onFailure. The device ids are read once and cached in the
 * object's fields.
 */
package com.renrinex.android.asdk.core.manager

import android.app.Application
import android.content.Context
import android.provider.Settings
import android.util.Base64

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.ola.qsea.sdk.QseaSDK
import com.tencent.qmsp.sdk.u.U
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.client.ClientUtils
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.report.beacon.DeviceIdHolder
import com.renrinex.android.asdk.core.report.datong.DatongReport
import com.renrinex.android.asdk.core.utils.EncryptedRequestBuilder
import com.renrinex.android.asdk.core.utils.SystemInfo

import java.io.IOException
import java.net.InetAddress

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONObject

object NetManager {

    val logger = LoggerFactory.getLogger("NetMangerLog")
    val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()

    /**
     * buildParams caches androidId and gaid here. Null means they have not been read yet, or the
     * last read threw, so the next call tries again. A read that returns null is stored as "" and
     * is not tried again.
     */
    var androidId: String? = null
    var gaid: String? = null
    /**
     * buildParams assigns the OAID result directly, so a null result stays null and is read again
     * on the next call.
     */
    var oaid: String? = null
    /** The app's id (its package name), version code and Application, as ASDKManager records them. */
    val aid: String get() = AppContextHolder.packageName
    val packageVersionCode: String get() = AppContextHolder.versionCode
    val application: Application? get() = AppContextHolder.application

    /**
     * newCall builds this on first use, and every later request shares it.
     */
    var httpClient: OkHttpClient? = null

    val sessionMap = mutableMapOf<String, Long>()

    val cacheMap = mutableMapOf<String, ArrayList<InetAddress>>()

    /**
     * data must be the exact body text, because the sign entry is computed from it. The first call
     * can block on the advertising-id and OAID lookups.
     */
    fun buildParams(data: String) : MutableMap<String, String> {
        val qimei = DeviceIdHolder.getInstance().getQimei36Version()
        val qseaToken = QseaSDK.getInstance("YOUR_QSEA_APP_KEY").token

        val app = application

        if (androidId == null && app != null) {
            try {
                androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            } catch (_: Exception) {}
        }

        // GAID: Google Play Services Advertising ID（同步，需在后台线程调用）
        if (gaid == null && app != null) {
            try {
                gaid = AdvertisingIdClient.getAdvertisingIdInfo(app).id ?: ""
            } catch (_: Exception) {}
        }

        if (oaid == null && app != null) {
            try {
                oaid = U.getOAIDSync(app)
            } catch (_: Exception) {}
        }

        // qimei_token is sent only when qimei is blank. For example, qimei "abc" gives an empty
        // token, while a null qimei gives the Qsea token, or "" if that is null. Missing ids
        // become "", so every key is always present.
        val params = mutableMapOf(
            "app_id" to ASDKManager.appId,
            "sign" to ASDKManager.sign(data),
            "qimei" to (qimei ?: ""),
            "qimei_token" to if ((qimei ?: "").isNotBlank()) "" else (qseaToken ?: ""),
            "sdk_version" to 10013.toString(),
            "app_version" to packageVersionCode,
            "channel" to ClientUtils.getChannel(),
            "android_id" to (androidId ?: ""),
            "oaid" to (oaid ?: ""),
            "gaid" to (gaid ?: "")
        )

        // debug is the only key that may be absent.
        if (ASDKManager.isDebug()) {
            params["debug"] = "1"
        }

        return params
    }

    /**
     * Returns the builder rather than a Request, so sendWithRetry can still set the POST body and
     * add more headers.
     */
    fun buildRequest(requestUrl: String) : Request.Builder {
        val builder = Request.Builder().url(requestUrl)

        // header() replaces any existing User-Agent value. The step is skipped when SystemInfo
        // returns none.
        SystemInfo.getUserAgent()?.let {
            builder.header("User-Agent", it)
        }

        builder.addHeader("X-Auth-Key", "YOUR_AUTH_KEY")
            .addHeader("X-Aid", aid)
            .addHeader("X-Cv", packageVersionCode)
            .addHeader("X-Sv", android.os.Build.VERSION.SDK_INT.toString())
            .addHeader("X-Qimei", DeviceIdHolder.getInstance().getQimei36Version() ?: "")
            .addHeader("X-Language", LocaleTags.toTag(DisplayLocale.getDisplayLocale()))

        // 设置API支持的CPU类型
        SystemInfo.getSupportedAbis()?.let { abis ->
            if (abis.isNotEmpty()) {
                // addHeader appends, so each ABI becomes its own X-Abis header, in the order
                // SystemInfo lists them.
                abis.forEach { abi ->
                    builder.addHeader("X-Abis", abi)
                }
            }
        }
        return builder
    }

    /**
     * Runs one attempt of the failover chain. retry counts attempts from 1, and e carries the
     * previous attempt's error, which is used only to report the final failure.
     */
    fun sendWithRetry(context: Context, method: String, requestString: String, callback: NetCallback, retry: Int, e: Throwable?) {
        val host = HostManager.getHost(method, retry == 1)

        // An empty host ends the chain. The caller gets the last error as it is when it is an
        // IOException, wrapped otherwise, or a generic error when no attempt has failed yet.
        if (host.isEmpty()) {
            if (e == null) {
                callback.onFailure(IOException("non available host"))
            } else if (e is IOException) {
                callback.onFailure(e)
            } else {
                callback.onFailure(IOException("out exception ${e.message}"))
            }
            return
        }

        logger.debug("$method $host retry: $retry")

        val json = JSONObject()
        // The body is {"req": Base64 of the encrypted request}. Base64.DEFAULT inserts line
        // breaks, and JSONObject escapes them in the text.
        json.put("req", Base64.encodeToString(EncryptedRequestBuilder.buildEncryptedRequest(requestString, method).toString().toByteArray(), Base64.DEFAULT))

        val requestBody = json.toString().toRequestBody(jsonMediaType)

        // The sign is computed over the same JSON text that is sent as the body.
        val params = buildParams(json.toString())
        try {
            val request = buildRequest("$host/asdk/api")
                .post(requestBody)

            // These params travel as HTTP headers, not in the body.
            params.forEach { (key, value) ->
                request.addHeader(key, value)
            }

            // The start time is taken just before enqueue, so api_cost includes queueing and ends
            // when OkHttp delivers the response headers.
            newCall(request.build()).also { call ->
                val requestTimeMs = System.currentTimeMillis()
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        logger.debug("need try, occur onFailure: ${e.message}")

                        retryRequest(retry, host, method, context, requestString, callback, e)
                    }
                    override fun onResponse(call: Call, response: Response) {
                        try {
                            if (response.code != 200) {
                                logger.debug("need try, code: ${response.code}, msg: ${response.message}")
                                // Closed here because this response is not handed on. Its status
                                // becomes the error for the next attempt.
                                response.close()

                                retryRequest(retry, host, method, context, requestString, callback, IOException("$method error, code: ${response.code} msg: ${response.message}"))
                            } else {
                                DatongReport.reportEventAsync("api_cost", mutableMapOf("method" to method, "cost_time" to (System.currentTimeMillis() - requestTimeMs)))

                                logger.debug("$method $host available. code: ${response.code}")

                                // A 200 response is passed on still open, so the callback owns
                                // reading and closing it.
                                callback.onResponse(call, response)
                            }
                        } catch (e: Throwable) {
                            // Exceptions here, including those thrown by the callback, are
                            // reported as a failure and do not start another attempt.
                            e.printStackTrace()
                            callback.onFailure(IOException("$method error, code: ${response.code} msg: ${response.message}"))
                        }
                    }
                })
            }
        } catch (e: Throwable) {
            // Reached when building or enqueueing fails synchronously, for example when OkHttp
            // rejects a malformed host URL or a header value. This is treated like a network
            // failure.
            logger.debug("need try, occur exception: ${e.message}")
            retryRequest(retry, host, method, context, requestString, callback, e)
        }
    }

    @JvmStatic
    fun retryRequest(retry: Int, host: String, method: String, context: Context, requestString: String, callback: NetCallback, e: Throwable) {
        // Example: attempt 1 gets a 500, so switchHost(host, method, 1) runs and sendWithRetry is
        // called with 2. If getHost then returns "", the caller receives that 500 IOException.
        val nextRetry = retry + 1

        HostManager.switchHost(host, method, retry)

        logger.debug("##############")
        logger.debug("start retry: ${HostManager.getHost(method, false)}, $nextRetry")

        // Every failed attempt is reported, not only the last one.
        DatongReport.reportNetError(host, method, e)

        sendWithRetry(context, method, requestString, callback, nextRetry, e)
    }

    @JvmStatic
    fun sendRequest(context: Context, method: String, requestString: String, callback: NetCallback) {
        // This is the public entry point: attempt 1 with no previous error.
        sendWithRetry(context, method, requestString, callback, 1, null)
    }

    /**
     * 处理响应头中的Qimei36。
     * @param response 请求响应
     */
    @JvmStatic
    fun handleQimeiHeader(response: Response) {
        // 响应头中的key
        val qimei36 = "X-Qimei".lowercase()

        val request = response.request
        if (request == null) {
            return
        }
        val requestHeader = request.headers
        if (requestHeader == null) {
            return
        }
        // 遍历响应头
        val headerValues = mutableMapOf<String, String>()
        for (i in response.headers) {
            if (i.first == null || i.second == null) {
                continue
            }
            // Keys are lowercased so the lookup ignores case. If a header name repeats, the last
            // value wins.
            headerValues[i.first!!.lowercase()] = i.second!!
        }

        // 响应头没有X-Qimei
        if (!headerValues.containsKey(qimei36)) {
            return
        }

        val qimei36Value = headerValues[qimei36]
        // 响应头中的X-Qimei为空
        if (qimei36Value.isNullOrEmpty()) {
            return
        }
        logger.info("通过请求优化 qimei: $qimei36Value")
        // Stores the server-supplied Qimei36 only when the header is present and non-empty.
        DeviceIdHolder.getInstance().updateQimei36("", qimei36Value)
    }

    /**
     * Synchronized so that concurrent first calls create only one client.
     */
    @Synchronized
    fun newCall(request: Request) : Call {
        if (httpClient == null) {
            httpClient = NetCore.createClient(true)
        }

        return httpClient!!.newCall(request)
    }
}
