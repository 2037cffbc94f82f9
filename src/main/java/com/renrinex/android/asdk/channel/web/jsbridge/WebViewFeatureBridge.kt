package com.renrinex.android.asdk.channel.web.jsbridge

import android.content.Context
import android.util.Log
import com.tencent.qqlive.module.jsapi.webview.u3007O8
import com.renrinex.android.asdk.core.log.LogUtil

/**
 * Every member forwards unchanged to webViewFeature except the single-String 〇Ooo overload, which
 * builds and logs a JavaScript call first.
 */
class WebViewFeatureBridge(val webViewFeature: u3007O8) : u3007O8 {
    override fun `〇Ooo`(eventName: String) {
        // eventName is inserted verbatim as the argument, so it must already be a valid JavaScript
        // expression; no quoting or escaping happens.
        val dispatchJsFunc = "javascript:ApJsBridge._handleMessageFromQQLive($eventName)"
        LogUtil.debug("ApWebViewFeature", dispatchJsFunc)
        // Failures are logged here, not rethrown, so callers never see them.
        try {
            webViewFeature.`O8〇oO8〇88`(dispatchJsFunc)
        } catch (e: Exception) {
            val trace = Log.getStackTraceString(e)
            Log.e("ApWebViewFeature", trace)
        }
    }

    override fun getContext(): Context {
        return webViewFeature.context;
    }

    override fun `〇O8`(): String? {
        return webViewFeature.`〇O8`()
    }

    override fun `〇Ooo`(): Int {
        return webViewFeature.`〇Ooo`()
    }

    override fun `〇o0〇o0`(): Boolean {
        return webViewFeature.`〇o0〇o0`()
    }

    override fun `O8〇oO8〇88`() {
        webViewFeature.`O8〇oO8〇88`()
    }

    override fun `O8〇oO8〇88`(`object`: Any?) {
        webViewFeature.`O8〇oO8〇88`(`object`)
    }

    override fun `O8〇oO8〇88`(url: String?) {
        webViewFeature.`O8〇oO8〇88`(url)
    }

    override fun `O8〇oO8〇88`(functionName: String?, data: String?) {
        webViewFeature.`O8〇oO8〇88`(functionName, data)
    }

}
