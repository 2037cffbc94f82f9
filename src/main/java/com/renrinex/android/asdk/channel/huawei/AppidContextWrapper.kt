/*
 * Wraps a Context so its package manager becomes an AppidPackageManager over the real one, tagged
 * with HuaweiChannel's appId.
 */
package com.renrinex.android.asdk.channel.huawei

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager

import com.renrinex.android.asdk.channel.huawei.init.AppidPackageManager

/**
 * [AppidContextWrapper] 辅助类 [wrap] 仅被 [HuaweiChannel] 使用。
 */
internal class AppidContextWrapper(private val context: Context) : ContextWrapper(context) {

    override fun getPackageManager(): PackageManager {
        // appId is read anew on each call, so a value set later by init is picked up.
        return AppidPackageManager(this, context.packageManager, "appid=${HuaweiChannel.appId}")
    }

}
