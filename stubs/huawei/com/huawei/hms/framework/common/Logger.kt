/*
 * Stand-in of the HMS framework logger (com.huawei.hms.framework.common), written for this project: writes to
 * the Android log.
 */
package com.huawei.hms.framework.common

import android.util.Log

object Logger {
    @JvmStatic
    fun e(tag: String?, msg: Any?) {
        Log.e(tag, msg.toString())
    }
}
