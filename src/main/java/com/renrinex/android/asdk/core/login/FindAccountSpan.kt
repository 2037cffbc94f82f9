/*
 * Shows an underlined, colored "find account" link inside text and, when tapped, logs and reports
 * the click and then opens FindAccountActivity on a contact page. The page address carries the
 * current display language as a query value. The address is handed to the activity through its
 * static url field rather than through the intent.
 */
package com.renrinex.android.asdk.core.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.manager.DisplayLocale
import com.renrinex.android.asdk.core.manager.LocaleTags
import java.net.URI

class FindAccountSpan(
    val activity: LoginActivity,
    val color: Int
) : ClickableSpan() {

    override fun onClick(view: View) {
        LoginActivity.logger.info("click find account.")
        // LoginActivity.loginId must be set before a click, because the !! throws if it is null.
        LoginReporter.reportEvent(
            "find_account_click",
            mapOf(
                "package_name" to ASDKManager.app.packageName,
                "login_id" to LoginActivity.loginId!!
            )
        )
        val context: Context = activity
        val baseUrl = "https://login.example/contact-us"
        val queryPairs = listOf("language" to LocaleTags.toTag(DisplayLocale.getDisplayLocale()))
        val query = queryPairs.joinToString("&") { "${it.first}=${it.second}" }
        // The base address has no query, so the first branch builds baseUrl?language=<tag>, and an
        // address with its own query would get &language=<tag> instead.
        val url = if (URI(baseUrl).query == null) {
            "$baseUrl?$query"
        } else {
            "$baseUrl&$query"
        }
        // This must be set before startActivity, since the new activity reads the address from
        // this shared field.
        FindAccountActivity.url = url
        val intent = Intent(context, FindAccountActivity::class.java)
        // A context that is not an activity needs a new task to start one
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // The color is set after super so that it replaces the link color applied by
        // ClickableSpan.
        ds.color = color
        ds.isUnderlineText = true
    }

}
