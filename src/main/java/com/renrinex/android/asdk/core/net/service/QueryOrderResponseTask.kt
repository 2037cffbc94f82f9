/*
 * Converts a raw query_order HTTP response into a QueryOrderRsp on the JNI handler thread and
 * resumes the waiting coroutine with it. The steps run in a fixed order: a status check, an ApiRsp
 * envelope decode and a retcode check. The data field is then Base64-decoded into a map with iv
 * and value, NetCore decodes those two, BEL characters are stripped and a final decode runs. Any
 * failing step resumes with an exception and returns early, so nothing after it runs.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.utils.JsonMapParser
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class QueryOrderResponseTask(
    private val continuation: CancellableContinuation<QueryOrderRsp>,
    private val response: Response,
    private val logger: Logger,
    private val method: String
) : Runnable {
    override fun run() {
        try {
            // When the caller was cancelled the result is unwanted, so the response is closed
            // without reading its body.
            if (!continuation.isActive) {
                response.close()
                return
            }
            // Only status 200 goes on; every other code, other 2xx codes included, fails with an
            // HTTP error.
            if (response.code != 200) {
                response.close()
                logger.debug("method: $method, onFailure: ${response.code}, onFailure: ${response.message}")
                continuation.resumeWithException(
                    ASDKNetworkException.ofHttpError(
                        method,
                        response.code,
                        response.message
                    )
                )
                return
            }
            NetManager.handleQimeiHeader(response)
            // string() consumes and closes the body, so it cannot be read a second time.
            val content = response.body?.string()
            // An absent body is reported as an HTTP error with status 200.
            if (content == null) {
                logger.debug("method: $method, onFailure: string is null")
                continuation.resumeWithException(
                    ASDKNetworkException.ofHttpError(
                        method,
                        response.code,
                        response.message
                    )
                )
                return
            }

            val rsp = try {
                JsonMapParser.json.decodeFromString(ApiRsp.serializer(), content)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }

            // Only a retcode of 0 counts as success; otherwise the server's retcode and errmsg
            // become the exception.
            if (rsp.retcode != 0) {
                logger.debug("method: $method, onFailure: ${rsp.retcode} msg: ${rsp.errmsg}")
                continuation.resumeWithException(
                    ASDKNetworkException.ofRetcode(
                        method,
                        rsp.retcode,
                        rsp.errmsg
                    )
                )
                return
            }

            // The decoded bytes are read as UTF-8.
            val keyValueString = String(Base64.decode(rsp.data, Base64.DEFAULT))
            val map = try {
                JsonMapParser.parseMap(keyValueString)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }

            // If a key is absent, the text "null" is produced here and handed to NetCore.
            val iv = map["iv"].toString()
            val value = map["value"].toString()
            // For the method name that QueryOrderCallback passes, the else branch is taken.
            val gzipString = if (method == "init_asdk") {
                NetCore.getInitGZipResponseString(value, iv)
            } else {
                NetCore.getGZipResponseString(value, iv)
            }
            //去除响应中的 BEL 控制字符
            val clear = gzipString.replace("\u0007", "")

            val rspData: QueryOrderRsp = try {
                JsonMapParser.json.decodeFromString(QueryOrderRsp.serializer(), clear)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }

            continuation.resume(rspData)
        } catch (e: Throwable) {
            e.printStackTrace()
            continuation.resumeWithException(e)
        }
    }
}
