/*
 * Hosts login hand-offs and returns from external login and payment apps. start() opens the page
 * with a data URI and clears isCallbackPending, while dismiss() closes the live page and sets that
 * flag. While the flag is set, only a ".logincallback" scheme may open the page. A
 * "<package>.asdkcallback" URI is forwarded to ASDKManager and the page closes; any other intent
 * goes to handleIntent. handleIntent either launches the login app or, on a login callback, asks
 * LoginManager for the result.
 */
package com.renrinex.android.asdk.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.renrinex.android.asdk.channel.web.WebChannel
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginManager
import com.renrinex.android.asdk.core.utils.DeviceInfoUtils
import com.renrinex.android.asdk.core.utils.WindowUtils

/**
 * 用于承接登录响应与外部支付回调的页面。
 */
class DialogActivity : Activity() {

    override fun onBackPressed() {
        Log.d(TAG, "---------onBackPressed---------")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "-------onCreate--intent?.data?.scheme------1-onResult--${intent?.data?.scheme}")
        // 判断回调页面是否有效
        if (isCallbackPending) {
            // A missing scheme, or one not ending in ".logincallback", closes the page at once
            // while a callback is pending.
            if (intent?.data?.scheme == null) {
                finish()
                return
            } else if (!intent?.data?.scheme!!.endsWith(".logincallback")) {
                finish()
                return
            }
        }

        // With no debug name set and package "a.b", this matches "a.b.asdkcallback"; the page
        // closes before registering as instance.
        if (intent?.data?.scheme == "${WebChannel.DEBUG_PACKAGE_NAME_NAME ?: this.packageName}.asdkcallback") {
            ASDKManager.onOutsidePayCallback(this, intent.data!!)
            finish()
            return
        }

        instance = this

        setContentView(R.layout.dialog_activity)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        WindowUtils.fitWindow(this)
        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // handleIntent reads getIntent(), so the new intent replaces the one that started the page.
        setIntent(intent)
        Log.d(TAG, "--------onNewIntent-intent?.data?.scheme------1-onResult--${intent?.data?.scheme}")
        intent?.data?.let {
            // The pay callback is forwarded, yet handleIntent still runs for the same data;
            // nothing happens when the new intent carries no data.
            if (it.scheme == "${WebChannel.DEBUG_PACKAGE_NAME_NAME ?: this.packageName}.asdkcallback") {
                ASDKManager.onOutsidePayCallback(this, it)
            }
            handleIntent()
        }
    }

    private fun handleIntent() {
        if (null == intent) {
            return
        }
        Log.d(TAG, "---------GameDemoActivityLog------1-onResult--${intent!!.data}")
        // 判断当前是不是登录数据
        if (intent.getBooleanExtra("key_is_login", false)) {
            // Login hand-off: opens loginScheme with ACTION_VIEW and attaches the login id, app
            // id, signature SHA-1 and this package name.
            val loginApp = intent!!.getStringExtra("key_login_app")
            val loginScheme = intent!!.getStringExtra("key_login_scheme")
            val loginIntent = Intent(Intent.ACTION_VIEW, Uri.parse(loginScheme))
            // The target package is pinned only when loginApp is non-empty; otherwise any app
            // handling the scheme may answer.
            if (!TextUtils.isEmpty(loginApp)) {
                loginIntent.`package` = loginApp
            }
            loginIntent.putExtra("login_id", intent.getStringExtra("login_id"))
            loginIntent.putExtra("login_app_id", ASDKManager.appId)
            loginIntent.putExtra("login_app_sign", DeviceInfoUtils.getSignatureSha1())
            loginIntent.putExtra("calling_package_name", packageName)
            try {
                // A launch failure is reported to LoginActivity.loginListener; the page finishes
                // in both cases.
                startActivityForResult(loginIntent, 1001)
            } catch (t: Throwable) {
                LoginActivity.loginListener?.onFailed(LoginActivity.loginId, t)
            }
            finish()
        } else {
            // Matches only this app's own package, unlike the pay check, which prefers
            // WebChannel.DEBUG_PACKAGE_NAME_NAME.
            if (intent?.data?.scheme == "${packageName}.logincallback") {
                Log.d(
                    TAG,
                    "---------GameDemoActivityLog-----2--onResult--${this.intent!!.data} ,${this.intent!!.getBooleanExtra("logincallback", false)}, ${this.intent!!.getStringExtra("UserInfo")}," +
                            " ${this.intent!!.getStringExtra("outlogin")}"
                )
                val isSuccess = intent?.getBooleanExtra("logincallback", false)
                val outlogin = intent?.getStringExtra("outlogin")
                val userInfo = intent?.getStringExtra("UserInfo")
                val message = "$outlogin;$userInfo"
                Throwable(message)

                Log.d(TAG, "---------GameDemoActivityLog------3-userInfo--$userInfo, $isSuccess")
                // The extras above are only logged; the outcome itself is obtained through
                // LoginManager.fetchLoginResult.
                LoginManager.fetchLoginResult()
                finish()
            }
        }

    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "---------onPause---------")
        // Pause and resume are forwarded to ASDKManager so it can track this page as the
        // foreground activity.
        ASDKManager.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        ASDKManager.onActivityResume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
    }

    companion object DialogActivityCompanion {

        var isCallbackPending: Boolean = false
        var instance: DialogActivity? = null

        fun dismiss() {
            instance?.finish()
            isCallbackPending = true
        }

        fun start(context: Context, scheme: Uri?) {
            val starter = Intent(context, DialogActivity::class.java)
            starter.data = scheme
            if (context !is Activity) {
                // A non-Activity context has no task to join, so a new task flag is needed to
                // launch from it.
                starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(starter)
            // Clearing the flag lets the page just launched pass the pending-callback check in
            // onCreate.
            isCallbackPending = false
        }
    }
}

private const val TAG = "DialogActivityTag"
