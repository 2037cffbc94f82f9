/*
 * Holds a single logger tagged "BuglyManager", shared by the upload listener.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.log.LoggerFactory

object BuglyLoggerHolder {
    internal val logger = LoggerFactory.getLogger("BuglyManager")
}
