/*
 * Turns callback-based network requests into suspend functions. Every suspend method suspends with
 * suspendCancellableCoroutine and posts work to the handler from HandlerHolder.getJniHandler(),
 * handing that work the request, the context and the continuation. Most methods delegate to a
 * separate task object. createOrder does the work inline: it sends through NetManager.sendRequest,
 * then posts back to the same handler to check the HTTP status, decode the envelope, Base64-decode
 * its data and unpack it through NetCore.getGZipResponseString into CreateOrderRsp. getConfigAsync
 * wraps getConfig for callers that want a listener instead of suspending.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.CreateOrderReq
import com.renrinex.android.asdk.core.net.entity.CreateOrderRsp
import com.renrinex.android.asdk.core.net.entity.GetConfigReq
import com.renrinex.android.asdk.core.net.entity.GetConfigRsp
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoReq
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoRsp
import com.renrinex.android.asdk.core.net.entity.GetPayListReq
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import com.renrinex.android.asdk.core.net.entity.QueryOrderReq
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.net.entity.SDKInitReq
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.net.entity.VerifyReq
import com.renrinex.android.asdk.core.net.entity.VerifyRsp
import com.renrinex.android.asdk.core.rainbow.RainbowResultListener
import com.renrinex.android.asdk.core.thread.HandlerHolder
import com.renrinex.android.asdk.core.utils.JsonMapParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.encodeToString
import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Implements ASDKService and keeps the given Context for its whole lifetime, passing it to every
 * request it sends.
 */
class NetServiceImpl (private val context: Context) : ASDKService {
    /**
     * Takes no argument; the request carries only ASDKManager.appId, which is read when the
     * coroutine suspends.
     */
    override suspend fun fetchSdkInit(): SDKInitRsp {
        return suspendCancellableCoroutine { continuation ->
            val req = SDKInitReq(
               appId = ASDKManager.appId
            )
            // Posting means the request starts on the handler's thread, not the caller's, and the
            // coroutine stays suspended until InitRequestTask is done with the continuation.
            HandlerHolder.getJniHandler().post(InitRequestTask(req, context, continuation))
        }
    }

    override suspend fun getPayList(req: GetPayListReq): GetPayListRsp {
        return suspendCancellableCoroutine { continuation ->
            HandlerHolder.getJniHandler().post(GetPayListSender(req, context, continuation))
        }
    }

    /**
     * Unlike the other methods, this one builds and parses the request itself, so the whole
     * response pipeline is visible here.
     */
    override suspend fun createOrder(req: CreateOrderReq): CreateOrderRsp {
        return suspendCancellableCoroutine { continuation ->
            HandlerHolder.getJniHandler().post {
                // Catches failures thrown while encoding or sending, before any callback runs.
                try {
                    val log = LoggerFactory.getLogger("sendRequestLog")
                    log.debug("method: create_order, thread: ${Thread.currentThread()} ")

                    // The request is serialized to a JSON string and sent under the method name
                    // "create_order".
                    val paramStr = JsonMapParser.json.encodeToString(req)
                    NetManager.sendRequest(
                        context, "create_order", paramStr,
                        object : NetCallback {
                            override fun onFailure(e: IOException) {
                                log.debug("method: create_order, onFailure: ${e.message}")
                                // Resumes only while the coroutine is still active, so a cancelled
                                // caller is left alone.
                                if (continuation.isActive) {
                                    continuation.resumeWithException(e)
                                }
                            }
                            override fun onResponse(call: Call, response: Response) {
                                // Parsing is posted back to the same handler, so the steps below
                                // run on that handler's thread rather than the callback's thread.
                                HandlerHolder.getJniHandler().post {
                                    try {
                                        // If the caller was cancelled while the request was in
                                        // flight, the response is closed without being read.
                                        if (!continuation.isActive) {
                                            response.close()
                                            return@post
                                        }
                                        // Only an exact 200 counts as success, so a 204 or any
                                        // other 2xx status also fails with ofHttpError.
                                        if (response.code != 200) {
                                            response.close()
                                            log.debug("method: create_order, onFailure: ${response.code}, onFailure: ${response.message}")
                                            continuation.resumeWithException(
                                                ASDKNetworkException.ofHttpError(
                                                    "create_order",
                                                    response.code,
                                                    response.message
                                                )
                                            )
                                            return@post
                                        }
                                        // Runs only after the status check, so only successful
                                        // responses pass their headers to NetManager.
                                        NetManager.handleQimeiHeader(response)

                                        // Reading the body with string() consumes it, so it can be
                                        // read only once.
                                        val responseStr = response.body?.string()
                                        // A missing body fails through ofHttpError even though the
                                        // status was 200.
                                        if (responseStr == null) {
                                            log.debug("method: create_order, onFailure: string is null")
                                            continuation.resumeWithException(
                                                ASDKNetworkException.ofHttpError(
                                                    "create_order",
                                                    response.code,
                                                    response.message
                                                )
                                            )
                                            return@post
                                        }
                                        // Each decode stage has its own try, so the first failing
                                        // stage resumes with its own exception and stops.
                                        val rsp = try {
                                            JsonMapParser.json.decodeFromString(ApiRsp.serializer(), responseStr)
                                        } catch (e: Throwable) {
                                            continuation.resumeWithException(e)
                                            return@post
                                        }
                                        // A readable envelope can still fail: any non-zero retcode
                                        // becomes an ofRetcode exception carrying errmsg.
                                        if (rsp.retcode != 0) {
                                            log.debug("method: create_order, onFailure: ${rsp.retcode} msg: ${rsp.errmsg}")
                                            continuation.resumeWithException(
                                                ASDKNetworkException.ofRetcode(
                                                    "create_order",
                                                    rsp.retcode,
                                                    rsp.errmsg
                                                )
                                            )
                                            return@post
                                        }
                                        // The envelope's data field is Base64 text; its decoded
                                        // bytes become a UTF-8 string that must parse as a map.
                                        val decodeDataStr = String(android.util.Base64.decode(rsp.data,android.util.Base64.DEFAULT))
                                        val dataRsp = try {
                                            JsonMapParser.parseMap(decodeDataStr)
                                        } catch (e: Throwable) {
                                            continuation.resumeWithException(e)
                                            return@post
                                        }
                                        // A missing key gives the text "null" here instead of
                                        // failing, because toString is called on a null value.
                                        val iv = dataRsp["iv"].toString()
                                        val value = dataRsp["value"].toString()
                                        // Both the value and the iv from the map are needed to
                                        // produce the final JSON text.
                                        var data = NetCore.getGZipResponseString(value, iv)
                                        // Strips every U+0007 character before the final JSON
                                        // decode.
                                        data = data.replace("\u0007", "")
                                        val respData = try {
                                            JsonMapParser.json.decodeFromString(CreateOrderRsp.serializer(), data)
                                        } catch (e: Throwable) {
                                            continuation.resumeWithException(e)
                                            return@post
                                        }
                                        continuation.resume(respData)
                                    }catch (e: Throwable) {
                                        e.printStackTrace()
                                        continuation.resumeWithException(e)
                                    }
                            }}
                        }
                    )
                }catch (e: Throwable) {
                    e.printStackTrace()
                    // Same active check as onFailure, since this failure can happen before the
                    // request is sent.
                    if (continuation.isActive) continuation.resumeWithException(e)
                }
            }
        }
    }

    /**
     * Delegates to QueryOrderSender in the same way as getPayList.
     */
    override suspend fun queryOrder(req: QueryOrderReq): QueryOrderRsp {
        return suspendCancellableCoroutine { continuation ->
            HandlerHolder.getJniHandler().post(QueryOrderSender(req, context, continuation))
        }
    }

    /**
     * Not an override, so it can be reached only through a NetServiceImpl reference;
     * getConfigAsync calls it.
     */
    suspend fun getConfig(req: GetConfigReq): GetConfigRsp {
        return suspendCancellableCoroutine { continuation ->
            HandlerHolder.getJniHandler().post(GetConfigRequestTask(req, context, continuation))
        }
    }

    fun getConfigAsync(req: GetConfigReq, listener: RainbowResultListener) {
        // Each call creates a new scope that is not stored, so nothing here can cancel it, and the
        // listener runs on an IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val rsp = getConfig(req)
                // Success needs retcode 0 and a non-null, non-empty config; for example, retcode 0
                // with an empty map reports false.
                if (rsp.retcode == 0 && rsp.config?.isNotEmpty() == true) {
                    // The elvis fallback is not reached after the check above, but it satisfies
                    // the non-null Map type.
                    listener.onResult(true, rsp.config ?: emptyMap())
                } else {
                    listener.onResult(false, emptyMap())
                }
            } catch (e: Throwable) {
                // Network, HTTP and decode errors from getConfig all reach the listener as false
                // with an empty map, so it never sees the cause.
                listener.onResult(false, emptyMap())
            }
        }
    }

    /**
     * Like the other suspend methods, it returns only when VerifyRequestTask resumes the
     * continuation.
     */
    override suspend fun verify(req: VerifyReq): VerifyRsp {
        return suspendCancellableCoroutine { continuation ->
            HandlerHolder.getJniHandler().post(VerifyRequestTask(req, context, continuation))
        }
    }

    /**
     * Hands GetProductRequestTask the request, context and continuation on the handler's thread.
     */
    override suspend fun getProducts(req: GetProductReq): GetProductRsp {
        return suspendCancellableCoroutine { continuation ->
            HandlerHolder.getJniHandler().post(GetProductRequestTask(req, context, continuation))
        }
    }

    /**
     * Suspends until GetOpenInfoRequestTask resumes the continuation with a GetOpenInfoRsp or an
     * exception.
     */
    override suspend fun getOpenInfo(req: GetOpenInfoReq): GetOpenInfoRsp {
        return suspendCancellableCoroutine { continuation ->
            HandlerHolder.getJniHandler().post(GetOpenInfoRequestTask(req, context, continuation))
        }
    }

    /**
     * Login follows the same path: it is posted to the handler, and the result comes back only
     * through the continuation given to LoginRequestTask.
     */
    override suspend fun login(req: LoginReq): LoginRsp {
        return suspendCancellableCoroutine { continuation ->
            HandlerHolder.getJniHandler().post(LoginRequestTask(req, context, continuation))
        }
    }
}
