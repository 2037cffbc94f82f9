/*
 * Upload callback that only logs when each upload starts and ends, tagged by request key, through
 * BuglyLoggerHolder's logger.
 */
package com.renrinex.android.asdk.core

import com.tencent.feedback.upload.UploadHandleListener

class UploadLogListener : UploadHandleListener {
    override fun onUploadEnd(
        requestKey: Int,
        resultCode: Int,
        sentSize: Long,
        totalSize: Long,
        isSuccess: Boolean,
        filePath: String?,
        message: String?,
        costTimeMs: Long
    ) {
        // The result code, sizes, file path, message and timing are not logged.
        BuglyLoggerHolder.logger.info("onUploadEnd, requestKey = $requestKey")
    }

    override fun onUploadStart(requestKey: Int) {
        BuglyLoggerHolder.logger.info("onUploadStart, requestKey = $requestKey")
    }

}
