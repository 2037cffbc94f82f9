/*
 * Stand-in of the HMS Status (com.huawei.hms.support.api.client), written for this project: a result code, its
 * text and, when the user must act, the intent of the screen that resolves it.
 */
package com.huawei.hms.support.api.client

import android.app.Activity
import android.content.Intent

class Status(val statusCode: Int, val errorString: String? = null, private val resolution: Intent? = null) {

    fun hasResolution(): Boolean = resolution != null

    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(resolution, requestCode)
    }
}
