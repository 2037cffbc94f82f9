/*
 * Stand-in of the HMS ApiException (com.huawei.hms.common), written for this project: an HMS call that failed
 * with a Status.
 */
package com.huawei.hms.common

import com.huawei.hms.support.api.client.Status

open class ApiException(val status: Status) : Exception(status.errorString) {
    val statusCode: Int get() = status.statusCode
}
