/*
 * Stand-in of the HMS IapClientHelper (com.huawei.hms.iap.util), written for this project: reads the result code
 * a stand-in screen returned.
 */
package com.huawei.hms.iap.util

import android.content.Intent
import com.huawei.hms.iap.IapStandIn

object IapClientHelper {
    @JvmStatic
    fun parseRespCodeFromIntent(data: Intent?): Int = data?.getIntExtra(IapStandIn.RETURN_CODE, -1) ?: -1
}
