/*
 * Turns an OkHttp response into a GetProductRsp and completes the waiting continuation with it or
 * with the first error met. It checks, in order, that the caller is still waiting, that the status
 * is 200 and that the ApiRsp envelope has retcode 0. It then Base64-decodes the envelope's data,
 * decodes the "iv" and "value" entries through NetCore and parses the result.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64

import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.utils.JsonMapParser

import kotlinx.coroutines.CancellableContinuation

import okhttp3.Response

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class GetProductResponseTask(
    val continuation: CancellableContinuation<GetProductRsp>,
    val response: Response,
    val logger: Logger,
    val method: String) : Runnable {

    override fun run() {
        try {
            // A cancelled or already resumed caller gets nothing; closing the unread response
            // releases its connection.
            if (!continuation.isActive) {
                response.close()
                return
            }
            // Only exactly 200 counts as success, so a 201 or 204 is reported through ofHttpError
            // with that code and message.
            if (response.code != 200) {
                response.close()
                logger.debug("method: $method, onFailure: ${response.code}, onFailure: ${response.message}")
                continuation.resumeWithException(ASDKNetworkException.ofHttpError(method, response.code, response.message))
                return
            }
            NetManager.handleQimeiHeader(response)
            // string() reads the whole body and closes it; null means the response carried no
            // body.
            val json = response.body?.string()
            if (json == null) {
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
            val apiRsp: ApiRsp

            try {
                apiRsp = JsonMapParser.json.decodeFromString(ApiRsp.serializer(), json)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }

            // A non-zero retcode is a server-side error reported with its errmsg, even though the
            // HTTP status was 200.
            if (apiRsp.retcode != 0) {
                logger.debug("method: $method, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")
                continuation.resumeWithException(ASDKNetworkException.ofRetcode(method, apiRsp.retcode, apiRsp.errmsg))
                return
            }

            // data is Base64 text of a JSON map.
            val data = String(Base64.decode(apiRsp.data, Base64.DEFAULT))
            val rspMap : Map<String, String>
            try {
                rspMap = JsonMapParser.parseMap(data)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }

            // The payload is encrypted: decode it with its "iv" and "value" parts, then strip BEL characters
            val iv = rspMap["iv"].toString()
            val value = rspMap["value"].toString()
            // The method name picks the NetCore routine: "init_asdk" uses the init variant, and
            // any other name uses the general one.
            val rsp = (if (method == "init_asdk") {
                NetCore.getInitGZipResponseString(value, iv)
            } else {
                NetCore.getGZipResponseString(value, iv)
            }).replace("\u0007", "")
            val getProductRsp : GetProductRsp
            try {
                getProductRsp = JsonMapParser.json.decodeFromString(GetProductRsp.serializer(), rsp)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }
            continuation.resume(getProductRsp,)
        } catch (e: Throwable) {
            e.printStackTrace()
            continuation.resumeWithException(e)
        }
    }
}
