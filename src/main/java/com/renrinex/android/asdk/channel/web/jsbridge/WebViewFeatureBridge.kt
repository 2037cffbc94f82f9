/*
 * Wraps a WebViewFeature so native code can push an event to the page's JavaScript. The wrapped
 * instance is the only state it keeps.
 */
package com.renrinex.android.asdk.channel.web.jsbridge

import android.content.Context
import android.util.Log
import com.tencent.qqlive.module.jsapi.webview.WebViewFeature
import com.renrinex.android.asdk.core.log.LogUtil

/**
 * Every member forwards unchanged to webViewFeature except dispatchMessageToJs, which
 * builds and logs a JavaScript call first.
 */
class WebViewFeatureBridge(val webViewFeature: WebViewFeature) : WebViewFeature {
    override fun dispatchMessageToJs(eventName: String) {
        // eventName is pasted into the script as is, so the caller must pass an already valid
        // JavaScript argument. For example, "'login'" yields
        // ApJsBridge._handleMessageFromQQLive('login').
        val dispatchJsFunc = "javascript:ApJsBridge._handleMessageFromQQLive($eventName)"
        LogUtil.debug("ApWebViewFeature", dispatchJsFunc)
        // A failure to load the script is logged with its stack trace and is not rethrown, so the
        // caller gets no signal that the event was lost.
        try {
            webViewFeature.loadUrl(dispatchJsFunc)
        } catch (e: Exception) {
            val trace = Log.getStackTraceString(e)
            Log.e("ApWebViewFeature", trace)
        }
    }

    override fun getContext(): Context {
        return webViewFeature.context;
    }

    override fun getUrl(): String? {
        return webViewFeature.url
    }

    override fun getTbsCoreVersion(): Int {
        return webViewFeature.tbsCoreVersion
    }

    override fun isX5Core(): Boolean {
        return webViewFeature.isX5Core
    }

    override fun reload() {
        webViewFeature.reload()
    }

    override fun addJavascriptInterface(`object`: Any?) {
        webViewFeature.addJavascriptInterface(`object`)
    }

    override fun loadUrl(url: String?) {
        webViewFeature.loadUrl(url)
    }

    override fun callJsFunction(functionName: String?, data: String?) {
        webViewFeature.callJsFunction(functionName, data)
    }

}
