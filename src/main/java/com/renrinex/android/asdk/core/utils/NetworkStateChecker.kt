/*
 * Tells whether the device has a network right now. On API 23 and later it checks the active
 * network's capabilities, and on older versions it reads the deprecated connection flag.
 */
package com.renrinex.android.asdk.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.renrinex.android.asdk.core.log.LogUtil

object NetworkStateChecker {

    /** Whether the active network offers internet access; false without one or on any failure. */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The null-safe call with == true turns null capabilities into false; INTERNET is
                // a capability the network declares, not one that was tested.
                cm.getNetworkCapabilities(cm.activeNetwork)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } else {
                @Suppress("DEPRECATION")
                cm.activeNetworkInfo?.isConnected == true
            }
        } catch (e: Exception) {
            LogUtil.error("NetworkStateChecker", e.message, e)
            false
        }
    }
}
