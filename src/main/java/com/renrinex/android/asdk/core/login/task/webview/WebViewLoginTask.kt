/*
 * Opens the login page for one LoginMethod. It appends SDK query parameters to the method's url:
 * package name, app id, request id, signing SHA-1, provider and display language. It then launches
 * the result in one of two ways. A TYPE_WEBVIEW method opens in PayWebViewActivity, which gets the
 * request id as an extra. Any other type goes out as an ACTION_VIEW intent to whichever app
 * handles the URL.
 */
package com.renrinex.android.asdk.core.login.task.webview

import android.content.Intent
import android.net.Uri
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.channel.web.PayWebViewActivity
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.manager.DisplayLocale
import com.renrinex.android.asdk.core.manager.LocaleTags
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.utils.DeviceInfoUtils
import com.renrinex.android.asdk.core.utils.PairFormatter
import java.net.URI

class WebViewLoginTask(
    loginId: String,
    type: LoginMethod,
    listener: LoginListener
) : LoginTask(loginId, type, listener) {
    private val log = LoggerFactory.getLogger("loginLog|WebViewLoginTaskLog")

    /**
     * Builds the login URL from type.url plus SDK query parameters, then opens it either in
     * the in-app web view or through an external handler.
     */
    override fun showLoading(activity: LoginActivity) {
        super.showLoading(activity)
        val app = ASDKManager.app
        val loginMethod = type
        val requestId = loginId
        val oldUrl = loginMethod.url
        val params = listOf(
            "package_name" to app.packageName,
            "app_id" to ASDKManager.appId,
            "request_id" to requestId,
            "app_sign" to DeviceInfoUtils.getSignatureSha1(),
            "provider" to loginMethod.method_id,
            "language" to LocaleTags.toTag(DisplayLocale.getDisplayLocale())
        )
        val paramString = params.joinToString("&",  transform = PairFormatter)
        // Append with "&" when the URL already carries a query string
        val url = if (URI(oldUrl).query == null) "$oldUrl?$paramString" else "$oldUrl&$paramString"
        log.debug("oldUrl: ${loginMethod.url}")
        log.debug("newUrl: $url")
        // Only TYPE_WEBVIEW stays inside the app; every other login type is handed to an external
        // app.
        if (loginMethod.type == LoginMethod.TYPE_WEBVIEW) {
            val uri = Uri.parse(url)
            val intent = Intent(app, PayWebViewActivity::class.java)
            intent.data = uri
            // The web view activity gets the same request id that the query sends as request_id.
            intent.putExtra("login_id", requestId)
            // The start goes through the application context, not an Activity, so Android requires
            // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            app.startActivity(intent)
        } else {
            // If no installed app handles the URL, startActivity throws ActivityNotFoundException
            // to the caller.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            app.startActivity(intent)
        }
    }
}
