/*
 * Stand-in of the Jalnotro store SDK's logger (ru.jalnotro.sdk.log), written for this project: writes to the
 * Android log when logs are on.
 */
package ru.jalnotro.sdk.log

import android.util.Log

class LogsManager(private val enabled: Boolean) {
    fun d(message: String) {
        if (enabled) Log.d("JalnotroSdk", message)
    }

    fun e(message: String) {
        Log.e("JalnotroSdk", message)
    }
}
