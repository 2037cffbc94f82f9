package com.renrinex.android.asdk.core.net.service

import android.util.Base64
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoRsp
import com.renrinex.android.asdk.core.utils.JsonMapParser
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class GetOpenInfoResponseTask(
    private val continuation: CancellableContinuation<GetOpenInfoRsp>,
    private val response: Response,
    private val logger: Logger,
    private val method: String
): Runnable {
    override fun run() {
        try {
            // If the caller is no longer waiting, the response is closed so its connection is
            // released, and no result is delivered.
            if (!continuation.isActive) {
                response.close()
                return
            }
            // 处理 http code 错误
            if (response.code != 200) {
                // Any status other than exactly 200 fails the request, and the exception carries
                // the status code and message.
                response.close()
                logger.debug(
                    "method: ${method}" +
                            ", onFailure: ${response.code}" +
                            ", onFailure: ${response.message}"
                )
                continuation.resumeWithException(
                    ASDKNetworkException.ofHttpError(
                        method = method,
                        httpCode = response.code,
                        httpMessage = response.message,
                    )
                )
                return
            }
            // Header handling only runs once the status is known to be 200, before the body is
            // consumed.
            NetManager.handleQimeiHeader(response)
            // 处理返回结果
            val data = response.body?.string()
            // A null body is reported as an HTTP error whose httpCode is 200.
            if (data == null) {
                logger.debug(
                    "method: ${method}" +
                            ", onFailure: string is null"
                )
                continuation.resumeWithException(
                    ASDKNetworkException.ofHttpError(
                        method = method,
                        httpCode = response.code,
                        httpMessage = response.message,
                    )
                )
                return
            }
            // 转化为对象
            val json = JsonMapParser.json
            // A malformed envelope resumes with the raw decoding exception.
            val apirsp = try {
                json.decodeFromString(
                    ApiRsp.serializer(),
                    data
                )
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }
            // 处理API 错误码
            if (apirsp.retcode != 0) {
                // Any retcode other than 0 fails the request, with the server's errmsg attached.
                logger.debug(
                    "method: $method, onFailure: ${apirsp.retcode}" +
                            " msg: ${apirsp.errmsg}"
                )
                continuation.resumeWithException(
                    ASDKNetworkException.ofRetcode(
                        method = method,
                        retcode = apirsp.retcode,
                        errmsg = apirsp.errmsg,
                    )
                )
                return
            }
            // 处理返回参数
            val dataStr = Base64.decode(apirsp.data, Base64.DEFAULT).toString(charset = Charsets.UTF_8)
            // The decoded data text must be a JSON object, or the request ends here with the parse
            // error.
            val dataMap = try {
                JsonMapParser.parseMap(
                    content = dataStr
                )
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }
            // Absent keys become the literal text "null" through toString and are not rejected
            // here.
            val ivParam = dataMap["iv"].toString()
            val valueParam = dataMap["value"].toString()
            // GetOpenInfoCallback passes "get_open_info", so the else branch runs; only
            // "init_asdk" selects NetCore's init routine.
            val jsonData = if (method == "init_asdk") {
                NetCore.getInitGZipResponseString(valueParam, ivParam)
                    .replace("\u0007", "")
            } else {
                NetCore.getGZipResponseString(valueParam, ivParam)
                    .replace("\u0007", "")
            }

            // A payload that does not fit GetOpenInfoRsp fails the request with the decoding
            // exception.
            val rsp = try {
                json.decodeFromString(
                    GetOpenInfoRsp.serializer(),
                    jsonData
                )
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }
            continuation.resume(rsp)
        } catch (e: Throwable) {
            e.printStackTrace()
            // Catches errors not handled above, such as a Base64 or NetCore failure, so the caller
            // is not left suspended.
            continuation.resumeWithException(e)
        }
    }

}
