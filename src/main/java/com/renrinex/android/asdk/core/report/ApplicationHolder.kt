/*
 * Exposes the Application from ASDKManager, read once when this object is first accessed.
 */
package com.renrinex.android.asdk.core.report

import android.app.Application
import com.renrinex.android.asdk.core.ASDKManager

object ApplicationHolder {

    val app: Application = ASDKManager.app
}
