/*
 * Checks whether an installed package's version code is at least a minimum, using the application
 * held by ASDKManager.
 */
package com.renrinex.android.asdk.core.login

import android.content.Context
import android.content.pm.PackageInfo

import com.renrinex.android.asdk.core.ASDKManager

class AppVersionChecker {

    companion object {
        val instance: AppVersionChecker = AppVersionChecker()
    }

    fun isPackageVersionAtLeast(packageName: String, minVersionCode: Long): Boolean {
        val context = ASDKManager.app ?: return false
        if (packageName == null || packageName.isEmpty()) return false

        // Any lookup failure, such as the package being absent, yields null and so a false result.
        val pi: PackageInfo? = try {
            context.packageManager.getPackageInfo(packageName, 0)
        } catch (t: Throwable) {
            null
        }

        return pi != null && pi.versionCode >= minVersionCode
    }
}
