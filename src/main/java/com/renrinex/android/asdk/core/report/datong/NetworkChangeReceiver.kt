/*
 * On every connectivity broadcast, waits 500 ms on the main handler and then has DatongReport
 * refresh its network_available public parameter. refreshNetwork can also be called directly.
 */
package com.renrinex.android.asdk.core.report.datong

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renrinex.android.asdk.core.thread.HandlerHolder

class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        HandlerHolder.getMainHandler().postDelayed({ refreshNetwork() }, 500)
    }

    companion object {
        fun refreshNetwork() {
            DatongReport.refreshNetworkState()
        }
    }
}
