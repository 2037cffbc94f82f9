package com.renrinex.android.asdk.core.login

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import com.renrinex.android.asdk.core.R

/**
 * Shows the "contact us" page that FindAccountSpan opens; the span sets url before starting it.
 */
class FindAccountActivity : Activity() {
    companion object {
        var url: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.find_account_activity)
        findViewById<WebView>(R.id.web_view).loadUrl(url)
    }
}
