/*
 * Shows a web page in a full-screen WebView activity, starting from the URL in the launching
 * Intent's data. onCreate configures the WebView and attaches PayWebClient and MyWebChromeClient.
 * When the URL's root domain is in WebCookieUtil.trustedDomains, it writes device, locale, version
 * and channel cookies before loading. PayWebClient keeps http and https navigation inside the
 * WebView, re-issuing it with ApJsApi.headers when any are set, and hands other schemes to the
 * system, with the app's asdkcallback scheme opening DialogActivity. MyWebChromeClient mirrors
 * page titles into the toolbar and injects a bundled script on whitelisted hosts. Back with no
 * history and the toolbar close button both leave through exitPage.
 */
package com.renrinex.android.asdk.channel.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar

import com.huawei.hms.framework.common.Logger
import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import com.tencent.qqlive.module.jsapi.webview.WebViewFeature
import com.renrinex.android.asdk.channel.web.jsbridge.WebViewFeatureBridge
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.client.ClientUtils
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginManager
import com.renrinex.android.asdk.core.manager.DisplayLocale
import com.renrinex.android.asdk.core.manager.LocaleTags
import com.renrinex.android.asdk.core.report.beacon.DeviceIdHolder
import com.renrinex.android.asdk.core.thread.HandlerHolder
import com.renrinex.android.asdk.core.utils.DeviceInfoUtils

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import com.renrinex.android.asdk.channel.web.jsbridge.ApJsApi

/** Activity for WebView.  */
class PayWebViewActivity : Activity() {
    /**
     * Set from the intent data in onCreate; when it is null the activity finishes without loading
     * anything.
     */
    var url: String? = null
    /**
     * Both lazy lookups resolve on first use, so they must not be touched before setContentView in
     * onCreate.
     */
    private val toolbar by lazy { findViewById<Toolbar>(R.id.tool_bar) }
    private val webView by lazy { findViewById<CustomWebView>(R.id.web_view) }
    /**
     * Created anew in each onCreate and handed to MyWebChromeClient; onPause and onResume forward
     * lifecycle events to it.
     */
    internal var jsApi: ApJsApi? = null
    /**
     * Empty unless the intent has a login_id extra; a non-empty value makes exitPage call
     * LoginManager.fetchLoginResult.
     */
    var loginId = ""

    /**
     * Fetches the login result when a login id was passed in, then closes the page.
     */
    private fun exitPage() {
        if (loginId.length > 0) {
            LoginManager.fetchLoginResult()
        }
        finish()
    }

    override fun onBackPressed() {
        // Back first walks the WebView history; only when there is no earlier page does it leave,
        // through exitPage, so the login result is fetched on this path too.
        if (webView.canGoBack()) {
            webView.goBack()
            return
        }
        exitPage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        window?.decorView?.let {
            // The light-status-bar flag makes the status icons dark so they stay visible on the
            // white bar set above.
            it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.pay_webview_activity)
        // Client JavaScript API support.
        jsApi = ApJsApi()
        // headers is shared on ApJsApi rather than per instance, so it is cleared here to keep
        // headers from an earlier page out of this page's navigations.
        ApJsApi.headers.clear()
        webView.settings
            .apply {
                applyUserAgent()
                applyCacheMode()
                enableJavaScript()
                allowMixedContent()
            }
        webView.setWebViewClient(PayWebClient())
        webView.setWebChromeClient(MyWebChromeClient(this, jsApi!!))

        // DOM storage is enabled only when the intent URL passes the half-screen activity's domain
        // whitelist.
        if (intent?.data != null && PayWebViewHalfScreenActivity.domainChecker.matchesWhitelist(intent?.data.toString())) {
            webView.settings.enableDomStorage()
        }

        url = intent?.data?.toString()
        loginId = getIntent().getStringExtra("login_id") ?: ""
        if (url == null) {
            // Returning right after finish keeps the cookie setup and loadUrl below from running
            // without a URL.
            finish()
            return
        }
        
        // This set is passed to rewriteCookies below.
        val existingCookies = WebCookieUtil.excludedCookieNames
        // Any exception while parsing the URL or writing cookies is printed and swallowed, so the
        // page still loads, just without the cookies not yet written.
        try {
            if (url?.isNotEmpty() == true) {
                // toHttpUrlOrNull gives null for malformed or non-http(s) URLs, which then skip
                // all cookie setup.
                val httpUrl = (url ?: "").toHttpUrlOrNull()
                if (httpUrl != null) {
                    val rootDomain = WebCookieUtil.getRootDomain(httpUrl)
                    // Cookies are written only when the root domain from getRootDomain is in
                    // trustedDomains, and each cookie is built for that root domain.
                    if (WebCookieUtil.trustedDomains.contains(rootDomain)) {
                        WebCookieUtil.rewriteCookies(this@PayWebViewActivity, url ?: "", existingCookies)
                        // qimei36 falls back to qimei; if both are null the app_client_id cookie
                        // is skipped and only logged.
                        var qimei36 = DeviceIdHolder.getInstance().qimei36
                        if (qimei36 == null) {
                            Logger.e("syncCookie", "qimei36 == null")
                            qimei36 = DeviceIdHolder.getInstance().qimei
                        }
                        if (qimei36 == null) {
                            Logger.e("syncCookie", "qimei == null")
                        } else {
                            WebCookieUtil.syncCookies(this@PayWebViewActivity, url ?: "",  WebCookieUtil.buildCookie("app_client_id",qimei36,rootDomain).toString())
                        }
                        val androidID = DeviceInfoUtils.getAndroidId(this@PayWebViewActivity)
                        // A null Android ID skips only the android_client_id cookie; the remaining
                        // cookies are still written.
                        if (androidID == null) {
                            Logger.e("syncCookie", "androidID == null")
                        } else {
                            WebCookieUtil.syncCookies(this@PayWebViewActivity, url ?: "",  WebCookieUtil.buildCookie("android_client_id",androidID,rootDomain).toString())
                        }
                        // The language, version, cirsi, cirdi and channel cookies are written
                        // without null checks for every trusted domain; the language value is the
                        // tag of the display locale.
                        WebCookieUtil.syncCookies(this@PayWebViewActivity, url ?: "",  WebCookieUtil.buildCookie("app_lang",LocaleTags.toTag(DisplayLocale.getDisplayLocale()),rootDomain).toString())
                        WebCookieUtil.syncCookies(this@PayWebViewActivity, url ?: "",  WebCookieUtil.buildCookie("app_client_version",ClientUtils.getVersion(),rootDomain).toString())
                        WebCookieUtil.syncCookies(this@PayWebViewActivity, url ?: "", WebCookieUtil.buildCookie("app_cirsi",DeviceIdHolder.cirsi,rootDomain).toString())
                        WebCookieUtil.syncCookies(this@PayWebViewActivity, url ?: "", WebCookieUtil.buildCookie("app_cirdi",DeviceIdHolder.cirdi,rootDomain).toString())
                        WebCookieUtil.syncCookies(this@PayWebViewActivity, url ?: "", WebCookieUtil.buildCookie("from_channel_id",ClientUtils.getChannel(),rootDomain).toString())
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Loading starts only after all of the cookie steps above have run.
        webView.loadUrl(url.toString())
        toolbar.setNavigationIcon(R.drawable.ic_close)
        // The close icon leaves through exitPage, as Back does when there is no history.
        toolbar.setNavigationOnClickListener(::onCloseClick)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        if (webView != null) {
            webView.pauseWebView()
            // pauseTimers is process-wide in WebView, so it halts timers for every WebView in the
            // app until resumeTimers is called in onResume.
            webView.pauseTimers()
        }
        // The page's JS API receives an onPause event with no payload; onResume sends the matching
        // onResume event.
        jsApi?.dispatchEvent("onPause", null)
    }

    override fun onResume() {
        super.onResume()
        if (webView != null) {
            webView.resumeWebView()
            webView.resumeTimers()
        }
        jsApi?.dispatchEvent("onResume", null)
    }

    /**
     * Registers api with the page under the name ApJsBridge through InjectedChromeClient, and
     * tracks per-page state so the bundled script is injected at most once per page load.
     */
    internal inner class MyWebChromeClient(context: Context,
                                           val api: ApJsApi
    ) : com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient(context, "ApJsBridge", api) {
        /**
         * dtSDKContent caches the asset text after its first read; dtInjected blocks repeat
         * injection within one load; latestUrl detects a move to a new page.
         */
        private var dtSDKContent: String? = null
        private var dtInjected = false
        private var latestUrl: String? = null

        val TAG_WEB_CONSOLE = "WebConsole"
        val TAG_INJECT_DT = "InjectDT"

        /**
         * Matched against the page host by substring in tryInjectDtSDK.
         */
        private val DT_INJECT_WHITE_HOST = arrayOf("paypage.internal.example", "paypage.example")

        override fun attachWebView(feature: WebViewFeature?) {
            // A non-null feature is wrapped in WebViewFeatureBridge before reaching the base
            // class; null passes through as null.
            val bridge = when {
                feature == null -> null
                else -> WebViewFeatureBridge(feature)
            }
            super.attachWebView(bridge)
        }

        /**
         * Example for one page: progress 20 resets the flag and returns; progress 60 with a new
         * URL records it and injects; progress 80 on the same URL is skipped by the flag; progress
         * 100 is skipped too, then clears the flag for the next page.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (view == null) {
                return
            }

            when {
                // 如果进度小于阈值，说明页面没加载出来，返回。
                newProgress <= 25 -> {
                    dtInjected = false
                    return
                }
                // 如果当前url和上次加载的url不一样，说明是新的页面，重置注入状态。
                latestUrl == null || latestUrl != view.url -> {
                    dtInjected = false
                    latestUrl = view.url
                }
            }
            tryInjectDtSDK(view)
            // 页面加载完成，重置注入状态，等待下一个页面。
            if (newProgress == 100) {
                dtInjected = false
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // Each title the page reports replaces the toolbar title.
            toolbar.title = title
            logger.debug("onReceivedTitle: $title")
        }

        /**
         * A host such as a.paypage.example matches because it contains paypage.example. dtInjected
         * is set even when no host matches, so non-whitelisted pages are not checked again until
         * reset. A null host returns without setting it, and a failed asset read leaves it false,
         * so the next progress event retries.
         */
        private fun tryInjectDtSDK(view: WebView) {
            if (dtInjected) {
                return
            }
            val url = view.url
            try {
                val host = Uri.parse(url).host ?: return
                for (whiteHost in DT_INJECT_WHITE_HOST) {
                    if (!host.contains(whiteHost)) {
                        continue
                    }

                    LogUtil.info(TAG_INJECT_DT, "try inject dt sdk into $url")
                    if (dtSDKContent == null) {
                        // The whole asset is read once and decoded as UTF-8, then kept for later
                        // pages.
                        dtSDKContent = view.context.assets.open("jsapi/dt.min.js").use { it.readBytes() }.toString(Charsets.UTF_8)
                    }
                    view.evaluateJavascript(dtSDKContent!!) {
                        // 只是一个普通的回调。目前函数的返回值没有任何作用。
                        LogUtil.info(TAG_INJECT_DT, "inject succeed")
                    }
                    // Stopping at the first matching entry evaluates the script at most once per
                    // call.
                    break
                }
                dtInjected = true
            } catch (e: Exception) {
                LogUtil.warn(TAG_INJECT_DT, "inject failed,url=${url}, e=${e}")
            }
        }
    }

    private inner class PayWebClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?,
                                              request: WebResourceRequest?): Boolean {
            // A missing request, URI or scheme returns false, letting the WebView load the URL
            // itself.
            request ?: return false
            logger.debug("======shouldOverrideUrlLoading==1===" + request.url)
            val uri = request.url ?: return false
            val scheme = uri.scheme ?: return false
            if (scheme == "https"
                || scheme == "http"
            ) {
                // With headers set, the URL is reloaded with them and true cancels the original
                // navigation; with none, false lets the WebView proceed unchanged.
                if (!ApJsApi.headers.isEmpty()) {
                    webView.loadUrl(request.url.toString(), ApJsApi.headers)
                    return true
                }
                return false
            }
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                // The callback scheme is the package name plus .asdkcallback, with
                // WebChannel.DEBUG_PACKAGE_NAME_NAME used instead of packageName when it is
                // non-null. For packageName com.example.app the scheme is
                // com.example.app.asdkcallback. Such a URI opens DialogActivity and closes this
                // page without going through exitPage.
                if (uri.scheme == (WebChannel.DEBUG_PACKAGE_NAME_NAME ?: packageName) + ".asdkcallback") {
                    DialogActivity.start(this@PayWebViewActivity, uri)
                    finish()
                    return true
                }
                val uriString = request.url.toString()
                if (uriString.startsWith("weixin://wap")) {
                    HandlerHolder.getMainHandler().postDelayed({ hideWebView(this@PayWebViewActivity) }, 2_000)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // If no activity handles the URI, startActivity throws, and the exception is
                // printed; true is still returned so the WebView never tries to load the non-http
                // scheme.
                startActivity(intent)
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
            return true
        }

        private fun hideWebView(activity: PayWebViewActivity) {
            // The posted runnable keeps a reference to the activity until it runs, two seconds
            // later.
            activity.webView.visibility = View.GONE
        }
    }

    /**
     * The View parameter exists only to fit the click-listener method reference and is unused.
     */
    private fun onCloseClick(view: View) {
        exitPage()
    }

    companion object {
        /**
         * Shared by both inner clients for their debug output.
         */
        private val logger = LoggerFactory.getLogger("PayWebViewActivityLog")
    }
}
