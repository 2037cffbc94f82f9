/*
 * Shows a payment page in a WebView inside an activity that fills the lower two thirds of the
 * screen in portrait and two thirds of the width in landscape. onCreate sets up the web view and
 * its two clients, then loads the intent's URL, first running ResourcePreloader when
 * WebChannelPluginManager has a plugin for the host. PayWebViewClient routes navigation: the app's
 * own asdkcallback scheme goes to DialogActivity, other non-http schemes go to outside apps, and
 * callback URLs are rewritten from their "next" parameter. Each result path starts DialogActivity
 * with an asdkcallback URI, clears DialogActivity.isCallbackPending and finishes.
 */
package com.renrinex.android.asdk.channel.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout

import com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient
import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import com.tencent.qqlive.module.jsapi.webview.WebViewFeature
import com.renrinex.android.asdk.channel.web.jsbridge.WebViewFeatureBridge
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.core.thread.HandlerHolder

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.renrinex.android.asdk.channel.web.jsbridge.ApJsApi

class PayWebViewHalfScreenActivity: Activity() {

    /**
     * The view lookups are lazy, so findViewById runs on first use. They must first be read after
     * setContentView, because each lazy keeps whatever its first lookup returned.
     */
    private val webViewLazy: Lazy<CustomWebView> = lazy {
        findViewById(R.id.web_view)
    }
    private val closeButtonLazy: Lazy<View> = lazy {
        findViewById(R.id.close_button)
    }
    private val rootLayoutLazy: Lazy<ConstraintLayout> = lazy {
        findViewById(R.id.root)
    }
    private val progressBarLazy: Lazy<View> = lazy {
        findViewById(R.id.progressBar)
    }

    /**
     * While the progress bar is visible, no title has arrived yet, and onBackPressed cancels the
     * payment instead of navigating.
     */
    private val isProgressHidden
        get() = progressBarLazy.value.visibility != View.VISIBLE

    /**
     * In portrait this is one third of the screen height, set by updateLayoutForOrientation and
     * read by the insets listener in onCreate.
     */
    private var topPadding = 0

    /**
     * Shared with MyWebChromeClient, which exposes it to page script as ApJsBridge. Lifecycle
     * events reach the page through it.
     */
    private var jsApi: ApJsApi? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = Color.WHITE
        // Dark status bar icons while the page is set up
        window?.decorView?.let { decorView ->
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setContentView(R.layout.pay_webview_half_screen_activity)

        jsApi = ApJsApi()
        // The headers live in shared ApJsApi state. Clearing them keeps headers from an earlier
        // page out of shouldOverrideUrlLoading, which reloads every http(s) navigation with them
        // while any are set.
        ApJsApi.headers.clear()

        val settings = webView.settings
        settings.applyUserAgent()
        settings.applyCacheMode()
        settings.enableJavaScript()
        settings.allowMixedContent()

        webView.setWebViewClient(PayWebViewClient())
        webView.setWebChromeClient(MyWebChromeClient(this, jsApi!!))

        // DOM storage is enabled only when the URL contains one of the configured entries; see
        // DomainChecker.
        if (intent?.data != null && domainChecker.matchesWhitelist(intent?.data.toString())) {
            webView.settings.enableDomStorage()
        }

        val url = intent?.data
        // With no URL there is nothing to load, so the activity closes without sending any result
        // to DialogActivity.
        if (url == null) {
            finish()
            return
        }

        // Runs the plugin manager's before-back hook with true, the same call used by the final
        // back case, and resolves the returned status through sendResultCallback.
        closeButton.setOnClickListener {
            WebChannelPluginManager.handleBeforeBack(webView, true) { callbackResultStatus ->
                sendResultCallback(this, callbackResultStatus)
            }
        }
        // In portrait, the top padding shrinks by the bottom system inset, floored at zero.
        // Example: a 2400 px screen gives topPadding 800, and a 900 px inset gives max(0, -100) =
        // 0, so the sheet reaches the top. In landscape the padding stays at zero.
        window.decorView.setOnApplyWindowInsetsListener { _, insets ->
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                rootLayout.setPadding(
                    0,
                    max(0, topPadding - insets.systemWindowInsetBottom),
                    0,
                    0
                )
            }
            insets
        }

        window?.decorView?.let { decorView ->
            decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }

        // This touches rootLayout, so it has to run after setContentView.
        updateLayoutForOrientation()

        logger.debug("-start---pay---url:$url")

        // Held as a lambda so it can run at once or be handed to the preloader to run once
        // preloading is done.
        val loadPage = {
            webView.loadUrl(url.toString())
        }
        // If parsing fails the host is null, and the page loads at once without a plugin.
        val pageUri = try {
            Uri.parse(url.toString())
        } catch (e: Throwable) {
            null
        }
        val host = pageUri?.let { WebChannelPluginManager.getHostWithoutWww(it) }
        val pluginConfig = host?.let { WebChannelPluginManager.getPlugin(it) }
        if (pluginConfig == null) {
            loadPage()
        } else {
            // Preload resources
            CoroutineScope(Dispatchers.IO).launch {
                ResourcePreloader().preload(pluginConfig, loadPage)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutForOrientation()
    }

    /**
     * In landscape the window width is set to screen width / 3 * 2, with no root padding. In
     * portrait the window is full width and the root is padded down by a third of the height. The
     * height is always MATCH_PARENT.
     */
    private fun updateLayoutForOrientation() {
        val width: Int
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时，设置为占据屏幕宽度的2/3
            val screenWidth = resources.displayMetrics.widthPixels
            // Integer division comes first: 2000 px gives 2000 / 3 = 666, then 666 * 2 = 1332.
            width = screenWidth / 3 * 2
            rootLayout.setPadding(0, 0, 0, 0)
        } else {
            // 竖屏时，设置为占据底部 2/3

            // Sync with Root Layout, up 1/3 of the screen
            topPadding = resources.displayMetrics.heightPixels / 3
            rootLayout.setPadding(0, topPadding, 0, 0)
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // Update Window
        val window = window
        val layoutParams = window.attributes
        layoutParams.width = width
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Assigning the attributes back to the window is what applies the new width and height.
        window.attributes = layoutParams
    }

    /**
     * Resumes both rendering and JavaScript timers, then sends the page an "onResume" event
     * through the bridge. onPause mirrors this.
     */
    override fun onResume() {
        super.onResume()
        if (webView != null) {
            webView.resumeWebView()
            webView.resumeTimers()
        }
        jsApi?.dispatchEvent("onResume", null)
    }

    override fun onPause() {
        super.onPause()
        if (webView != null) {
            webView.pauseWebView()
            webView.pauseTimers()
        }
        jsApi?.dispatchEvent("onPause", null)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * There are three cases. While the page is still loading, back sends a canceled result. If the
     * WebView has history, the hook runs with false, and the page goes back unless the status is a
     * final result or "true". Otherwise, back takes the close-button path.
     */
    override fun onBackPressed() {
        if (!isProgressHidden) {
            sendCanceledResult()
        } else if (webView.canGoBack()) {
            WebChannelPluginManager.handleBeforeBack(webView, false) { callbackResultStatus ->
                if (!handleResultStatus(callbackResultStatus)) {
                    // A status of "true" leaves the page where it is.
                    if (callbackResultStatus == "true") {

                    } else {
                        webView.goBack() // goBack()表示返回WebView的上一页面
                    }
                }
            }
        } else {
            WebChannelPluginManager.handleBeforeBack(webView, true) { callbackResultStatus ->
                sendResultCallback(this, callbackResultStatus)
            }
        }
    }

    private val webView
        get() = webViewLazy.value

    private val closeButton
        get() = closeButtonLazy.value

    private val rootLayout
        get() = rootLayoutLazy.value

    /**
     * Matches the scheme "<package>.asdkcallback", where package is
     * WebChannel.DEBUG_PACKAGE_NAME_NAME when that is non-null and this app's package name
     * otherwise. On a match, the whole URI goes to DialogActivity and the activity finishes.
     * Returning true tells callers the URI was consumed.
     */
    private fun handleSchemeUri(uri: Uri): Boolean {
        if (uri.scheme == "${WebChannel.DEBUG_PACKAGE_NAME_NAME ?: packageName}.asdkcallback") {
            val intent = Intent(this, DialogActivity::class.java)
            intent.data = uri
            startActivity(intent)

            DialogActivity.isCallbackPending = false

            finish()

            return true
        }
        return false
    }

    /**
     * "true" means nothing is sent and the page stays open. The quoted statuses are handled by
     * handleResultStatus. Any other status sends a common callback with no status parameter.
     */
    private fun sendResultCallback(context: Context, callbackResultStatus: String) {
        if (callbackResultStatus == "true" || handleResultStatus(callbackResultStatus)) {
            return
        }

        val uri = Uri.parse("${WebChannel.DEBUG_PACKAGE_NAME_NAME ?: packageName}.asdkcallback://common")

        val intent = Intent(context, DialogActivity::class.java)
        intent.data = uri
        context.startActivity(intent)

        DialogActivity.isCallbackPending = false
        finish()
    }

    private fun sendCanceledResult() {
        val uri = Uri.parse("${WebChannel.DEBUG_PACKAGE_NAME_NAME ?: packageName}.asdkcallback://common?status=canceled")

        val intent = Intent(this, DialogActivity::class.java)
        intent.data = uri
        startActivity(intent)

        DialogActivity.isCallbackPending = false
        finish()
    }

    /**
     * The match includes the quote characters, so a status string must be "succeed" wrapped in
     * double quotes. An unquoted succeed falls to else and returns false.
     */
    internal fun handleResultStatus(status: String): Boolean {
        when (status) {
            "\"succeed\"" -> {
                val uri = Uri.parse("${WebChannel.DEBUG_PACKAGE_NAME_NAME ?: packageName}.asdkcallback://common?status=succeed")

                val intent = Intent(this, DialogActivity::class.java)
                intent.data = uri
                startActivity(intent)

                DialogActivity.isCallbackPending = false
                finish()

                return true
            }
            "\"canceled\"" -> {
                sendCanceledResult()
                return true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * 支付WebClient
     */
    private inner class PayWebViewClient: WebViewClient() {
        /**
         * After each page finishes, the plugin manager gets an onPageLoaded state. If that fails,
         * the same event is dispatched on window directly as a CustomEvent.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            WebChannelPluginManager.handleState(webView, "onPageLoaded", null, doOnFailed = {
                webView.loadUrl("javascript:window.dispatchEvent(new CustomEvent('onPageLoaded'))")
            })
        }

        /**
         * Checks are made in this order: non-http(s) schemes, then callback URL prefixes, then
         * header injection, and only then default loading.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request == null) {
                return false
            }

            logger.debug("======shouldOverrideUrlLoading==2===${request.url}")
            val url = request.url ?: return false
            val scheme = url.scheme ?: return false
            // A custom scheme always returns true, so the WebView never tries to load it itself,
            // even when no app handles the intent and the exception is only printed.
            if (scheme != "https" && scheme != "http") {
                // Non-http schemes, e.g. Wechat

                // parse url into intent
                // launch intent to other app
                val intent = Intent(Intent.ACTION_VIEW, url)

                try {
                    if (handleSchemeUri(url)) {
                        return true
                    }

                    if (request.url.toString().startsWith("weixin://wap")) {
                        HandlerHolder.getMainHandler().postDelayed({
                            webView.visibility = View.GONE
                        }, 2000)
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return true
            }

            // Callback Url
            val nextUrlString = url.toString()

            fun String.startsWithAtLeastOne(prefix: Iterable<String>): Boolean {
                // commonPrefix match
                return prefix.any { this.startsWith(it) }
            }

            // For a callback URL, the "next" parameter becomes the target and every other query
            // parameter is appended. Example: next X with status=ok gives "X?status=ok", or
            // "X&status=ok" if X already has "?". The values are decoded by getQueryParameter and
            // appended without re-encoding. With no next, uri is null and handling falls through.
            if (nextUrlString.startsWithAtLeastOne(WebChannelPluginManager.callbackUrls)) {
                val nextUrl = url.getQueryParameter("next")
                val nextParams = url.queryParameterNames
                    .filter { it != "next" }
                    .map { it + "=" + url.getQueryParameter(it) }
                    .joinToString("&")

                // Priority to callback uri
                val uri = nextUrl?.plus(
                    if (nextUrl.contains("?"))
                        "&$nextParams"
                    else
                        "?$nextParams"
                )

                // Only a target with the app's own callback scheme is consumed here. Anything else
                // continues to normal loading.
                if (tryHandleSchemeUrl(uri)) {
                    return true
                }
            }

            // Not custom scheme nor callback url

            if (ApJsApi.headers.isNotEmpty()) {
                webView.loadUrl(request.url.toString(), ApJsApi.headers)
                return true
            } else {
                updateCloseButtonVisibility(url.toString())
                // 返回true表示拦截此 url，返回false表示不拦截此url
                return false
            }
        }

        /**
         * A null or unparsable URI gives false.
         */
        private fun tryHandleSchemeUrl(uri: String?): Boolean {
            if (uri != null) {
                try {
                    return handleSchemeUri(Uri.parse(uri))
                } catch (e: Exception) {
                }
            }
            return false
        }

    }

    /**
     * 自定义WebChromeClient,用于监听网页的加载进度
     */
    private inner class MyWebChromeClient(context: Context, val api: ApJsApi): InjectedChromeClient(context, "ApJsBridge", api) {

        /**
         * latestUrl tracks which page was last seen. dtSDKContent caches the asset after its first
         * read. dtInjected stops repeated injection until onProgressChanged resets it.
         */
        private var latestUrl: String? = null
        private var dtSDKContent: String? = null
        private var dtInjected = false

        override fun attachWebView(webViewFeature: WebViewFeature?) {
            // The feature is wrapped in WebViewFeatureBridge before it reaches the base class; a
            // null feature is passed as null.
            super.attachWebView(webViewFeature?.let(::WebViewFeatureBridge))
        }

        val TAG_WEB_CONSOLE = "WebConsole"
        val TAG_INJECT_DT = "InjectDT"

        private val DT_INJECT_WHITE_HOST = arrayOf("appstore.intranet.example", "appstore.example")

        /**
         * Hosts are matched by substring. dtInjected is set even for hosts not on the list, so the
         * check is not repeated for the same load. On an exception the flag stays false, and the
         * next progress callback tries again.
         */
        private fun tryInjectDtSDK(view: WebView) {
            if (dtInjected) {
                return
            }

            val url = view.url
            try {
                val host = Uri.parse(url).host ?: return
                if (DT_INJECT_WHITE_HOST.any { host.contains(it) }) {
                    LogUtil.info(TAG_INJECT_DT, "try inject dt sdk into $url")
                    val dtSDKContent =
                        dtSDKContent ?: view.context.assets.open("jsapi/dt.min.js").use { it.readBytes() }
                            .toString(Charsets.UTF_8).also {
                                dtSDKContent = it
                            }
                    view.evaluateJavascript(dtSDKContent) {
                        LogUtil.info(TAG_INJECT_DT, "inject succeed")
                    }
                }
                dtInjected = true
            } catch (e: Exception) {
                LogUtil.warn(TAG_INJECT_DT, "inject failed,url=$url, e=$e")
            }
        }


        /**
         * Progress up to 25 resets the flag for a new load. Above 25, a changed URL resets it and
         * injection is tried. Example: 50 injects, 80 skips, and 100 skips and then resets the
         * flag so the next load injects again.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            if (view == null) {
                return
            }

            if (newProgress <= 25) {
                dtInjected = false
            } else {
                if (latestUrl == null || latestUrl != view.url) {
                    dtInjected = false
                    latestUrl = view.url
                }
                tryInjectDtSDK(view)

                if (newProgress == 100) {
                    dtInjected = false
                }
            }
        }

        /**
         * The first title ends the loading state: the progress bar is hidden, which also changes
         * how back behaves.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)

            // 根据Url判断 webview 是否需要显示 close 按钮，并隐藏加载进度
            updateCloseButtonVisibility(view?.url)
            progressBarLazy.value.visibility = View.GONE

            logger.debug("onReceivedTitle: $title")
        }

    }

    /**
     * The button is hidden only when the URL's host has a plugin with hideCloseButton set. An
     * empty URL, a parse failure or no plugin leaves it visible.
     */
    private fun updateCloseButtonVisibility(url: String?) {
        if (url.isNullOrEmpty()) {
            closeButton.visibility = View.VISIBLE
        } else {
            val uri = try {
                Uri.parse(url)
            } catch (e: Throwable) {
                null
            }
            val pluginConfig = uri?.let { WebChannelPluginManager.getHostWithoutWww(it) }
                ?.let { WebChannelPluginManager.getPlugin(it) }
            closeButton.visibility = if (pluginConfig?.hideCloseButton == true) View.GONE else View.VISIBLE
        }
    }

    class DomainChecker {
        /**
         * Reads the config key "useWebDomStorageEnabled" as a semicolon-separated list, trimming
         * entries and dropping empty ones: " alpha ; ;beta" gives [alpha, beta]. A missing or
         * empty config returns false. Otherwise any entry found anywhere in the target, ignoring
         * case, is a match.
         */
        fun matchesWhitelist(target: String): Boolean {
            val whitelist = (RainbowConfigUtils.getConfig("useWebDomStorageEnabled") ?: "")
                .split(';')
                .map { it.trim() }
                .filter { it.isNotEmpty() }

            if (whitelist.isEmpty()) {
                return false
            }

            return whitelist.any { target.contains(it, ignoreCase = true) }
        }
    }

    companion object {

        /**
         * One shared instance, used by onCreate.
         */
        internal val domainChecker: DomainChecker = DomainChecker()

        private val logger = LoggerFactory.getLogger(PayWebViewHalfScreenActivity::class.java.simpleName)

    }

}
