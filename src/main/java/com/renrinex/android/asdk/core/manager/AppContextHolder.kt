package com.renrinex.android.asdk.core.manager

import android.app.Application

/** The host app as ASDKManager.initContext records it; NetManager sends these with every request. */
object AppContextHolder {
    var packageName: String = ""
    var versionCode: String = ""
    var application: Application? = null
}
