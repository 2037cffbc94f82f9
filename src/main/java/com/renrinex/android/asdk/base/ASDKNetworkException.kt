/*
 * Carries the details of a failed network call as an exception. The message passed to
 * ASDKException and toString both list the method, retcode, errmsg, HTTP code and HTTP message,
 * but only retcode is public. The two companion factories build the two kinds of failure, and both
 * leave the cause null.
 */
package com.renrinex.android.asdk.base

class ASDKNetworkException(
    private val method: String,
    val retcode: Int,
    private val errmsg: String,
    private val httpCode: Int,
    private val httpMessage: String,
    cause: Throwable?
) :
    ASDKException(
        "NetworkError: method='$method', retcode=$retcode, errmsg='$errmsg', httpCode=$httpCode, httpMessage='$httpMessage'",
        cause
    ) {

    override fun toString(): String {
        return "ASDKNetworkException(" +
                "method='$method', " +
                "retcode=$retcode, " +
                "errmsg='$errmsg', " +
                "httpCode=$httpCode, " +
                "httpMessage='$httpMessage'" +
                ")"
    }

    companion object NetworkExceptionFactory {
        /**
         * Sets retcode to -1 and errmsg to empty, marking a failure at the HTTP level.
         */
        fun ofHttpError(method: String, httpCode: Int, httpMessage: String): ASDKNetworkException {
            return ASDKNetworkException(method, -1, "", httpCode, httpMessage, null)
        }

        /**
         * Fixes httpCode at 200 with an empty httpMessage, so the request went through but the
         * response carried an error retcode.
         */
        fun ofRetcode(method: String, retcode: Int, errmsg: String): ASDKNetworkException {
            return ASDKNetworkException(method, retcode, errmsg, 200, "", null)
        }
    }
}
