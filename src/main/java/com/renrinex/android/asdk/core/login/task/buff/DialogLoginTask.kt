/*
 * Extends the base loading step by opening a dialog activity in a new task. The activity receives
 * these extras: a login flag, the login method's package name and URL, the SDK app id, this app's
 * SHA-1 signature and the login id. The shared pending-callback flag is cleared once the activity
 * has started.
 */
package com.renrinex.android.asdk.core.login.task.buff

import android.content.Context
import android.content.Intent
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.utils.DeviceInfoUtils

class DialogLoginTask(loginId: String, type: LoginMethod, listener: LoginListener) : LoginTask(loginId, type, listener) {
    override fun showLoading(activity: LoginActivity) {
        super.showLoading(activity)

        // Open the login dialog in a new task
        val context: Context = ASDKManager.app
        val intent = Intent(context, DialogActivity::class.java)
        // The context here is the application, not an activity, and Android requires the new-task
        // flag to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("key_is_login", true)
        intent.putExtra("key_login_app", this.type.package_name)
        intent.putExtra("key_login_scheme", this.type.url)
        intent.putExtra("key_login_app_id", ASDKManager.appId)
        intent.putExtra("key_login_app_sign", DeviceInfoUtils.getSignatureSha1())
        intent.putExtra("login_id", this.loginId)
        context.startActivity(intent)
        DialogActivity.isCallbackPending = false

    }


}
