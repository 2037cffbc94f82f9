/*
 * Turns an init_asdk HTTP response into an SDKInitRsp and completes the waiting coroutine with it.
 * The body is peeled in order: the HTTP status, then the outer ApiRsp envelope and its retcode,
 * then Base64 data holding an iv and a value, then the string NetCore returns for those, and last
 * the SDKInitRsp JSON. Each failing step resumes the continuation with an exception and returns,
 * so later steps never run on bad input.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.utils.JsonMapParser
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import okhttp3.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.text.Charsets

class InitResponseTask(
    private val continuation: CancellableContinuation<SDKInitRsp>,
    private val response: Response,
    private val logger: Logger,
    private val method: String
) : Runnable {
    override fun run() {
        try {
            // A caller that is no longer waiting still has its response closed, releasing the
            // connection.
            if (!continuation.isActive) {
                response.close()
                return
            }
            //处理响应
            if (response.code != 200) {
                response.close()
                logger.debug("method: $method, onFailure: ${response.code}, onFailure: ${response.message}")
                continuation.resumeWithException(
                    ASDKNetworkException.ofHttpError(method, response.code, response.message)
                )
                return
            }
            //处理响应头
            NetManager.handleQimeiHeader(response)
            // A missing body is reported with the same HTTP error type even though the status here
            // was 200.
            val responseStr = response.body?.string()
            if (responseStr == null) {
                logger.debug("method: $method, onFailure: string is null")
                continuation.resumeWithException(
                    ASDKNetworkException.ofHttpError(method, response.code, response.message)
                )
                return
            }

            // A malformed envelope resumes the caller with the parse exception itself rather than
            // an ASDKNetworkException.
            val apiRsp = runCatching<ApiRsp> {
                JsonMapParser.json.decodeFromString(responseStr)
            }.getOrElse {
                continuation.resumeWithException(it)
                return
            }
            // Only retcode 0 counts as success. For example, retcode 5 becomes an ofRetcode
            // exception with errmsg, and data is never read.
            if (apiRsp.retcode != 0) {
                logger.debug("method: $method, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")
                continuation.resumeWithException(
                    ASDKNetworkException.ofRetcode(
                        method,
                        apiRsp.retcode,
                        apiRsp.errmsg
                    )
                )
                return
            }
            // The decoded bytes are read as UTF-8 JSON holding the iv and value fields.
            val data = Base64.decode(apiRsp.data, Base64.DEFAULT).toString(Charsets.UTF_8)
            val encryptPackageMap = runCatching {
                JsonMapParser.parseMap(data)
            }.getOrElse {
                continuation.resumeWithException(it)
                return
            }
            // A missing key gives the text "null" instead of failing, so an absent field reaches
            // NetCore as that string.
            val iv = encryptPackageMap["iv"].toString()
            val value = encryptPackageMap["value"].toString()

            // The method name picks the NetCore entry point. InitCallback passes "init_asdk", so
            // the first branch runs. Every U+0007 character is stripped before JSON decoding.
            val gZipResponseString = if (method == "init_asdk") {
                NetCore.getInitGZipResponseString(value, iv).replace("\u0007", "")
            } else {
                NetCore.getGZipResponseString(value, iv).replace("\u0007", "")
            }

            val result: SDKInitRsp = runCatching {
                JsonMapParser.json.decodeFromString<SDKInitRsp>(gZipResponseString)
            }.getOrElse {
                continuation.resumeWithException(it)
                return
            }
            continuation.resume(result)
        } catch (t: Throwable) {
            // Catches what the runCatching blocks do not cover, such as an invalid Base64 payload
            // or a throw from NetCore.
            t.printStackTrace()
            continuation.resumeWithException(t)
        }
    }
}
