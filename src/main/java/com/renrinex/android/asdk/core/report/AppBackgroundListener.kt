/*
 * Each call to onBackgroundChanged reports a turn_background event with no parameters, whatever
 * isBackground holds.
 */
package com.renrinex.android.asdk.core.report

import com.renrinex.android.asdk.core.manager.ASDKAppLifecycleManager
import com.renrinex.android.asdk.core.report.datong.DatongReport

class AppBackgroundListener : ASDKAppLifecycleManager.BackgroundListener {

    override fun onBackgroundChanged(isBackground: Boolean) {
        DatongReport.reportEventAsync("turn_background", mutableMapOf())
    }
}
