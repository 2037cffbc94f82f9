/*
 * Stand-in of the HMS IapClientHelper (com.huawei.hms.iap.util), written for this project: reads the result code
 * a stand-in screen returned.
 */
package com.huawei.hms.iap.util

import android.content.Intent

object IapClientHelper {
    @JvmStatic
    fun parseRespCodeFromIntent(data: Intent?): Int = data?.getIntExtra("returnCode", -1) ?: -1
}
