/*
 * Implements the crash-reporting library's listener callbacks, and every one of them logs its own
 * name through BuglyLoggerHolder.logger. Only getCrashExtraMessage adds information to a crash, a
 * "qimei:" line carrying DeviceIdHolder's qimei36Version. getCrashExtraData attaches an empty byte
 * array, and onCrashHandleEnd and onCrashSaving both return false.
 */
package com.renrinex.android.asdk.core

import com.tencent.feedback.eup.CrashHandleListener
import com.renrinex.android.asdk.core.report.beacon.DeviceIdHolder

class CrashHandleListenerImpl : CrashHandleListener {
    override fun getCrashExtraData(
        p0: Boolean,
        p1: String?,
        p2: String?,
        p3: String?,
        p4: Int,
        p5: Long
    ): ByteArray {
        BuglyLoggerHolder.logger.info("getCrashExtraData")
        return byteArrayOf()
    }

    override fun getCrashExtraMessage(
        p0: Boolean,
        p1: String?,
        p2: String?,
        p3: String?,
        p4: Int,
        p5: Long
    ): String {
        BuglyLoggerHolder.logger.info("getCrashExtraMessage")
        // The id is read when the crash is handled, not when the listener is built, so a value set
        // late is still included; a null value would appear as the text null.
        return "qimei:${DeviceIdHolder.getInstance().qimei36Version}"
    }

    override fun onCrashHandleEnd(p0: Boolean): Boolean {
        BuglyLoggerHolder.logger.info("onCrashHandleEnd")
        return false
    }

    override fun onCrashHandleStart(p0: Boolean, p1: String) {
        BuglyLoggerHolder.logger.info("onCrashHandleStart")
    }

    override fun onCrashSaving(
        p0: Boolean,
        p1: String?,
        p2: String?,
        p3: String?,
        p4: String?,
        p5: Int,
        p6: Long,
        p7: String?,
        p8: String?,
        p9: String?,
        p10: String?
    ): Boolean {
        BuglyLoggerHolder.logger.info("onCrashSaving")
        return false
    }

}
