package com.renrinex.android.asdk.channel.web

import android.net.Uri
import com.renrinex.android.asdk.core.login.LogContentProvider
import com.renrinex.android.asdk.core.utils.JsonMapParser
import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import kotlinx.serialization.Serializable
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.net.URL
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The web channel's plugins: per host of a pay page, scripts the half-screen page runs at its
 * states ("onPageLoaded", "handleBeforeBack"), whether it hides its close button, and the callback
 * URLs it turns into asdkcallback links. The list is read at init from configUrl.
 */
object WebChannelPluginManager {

    private const val ASSET_PREFIX = "asset://"

    /** An http(s) URL, or "asset://" and a path in the app's assets. */
    var configUrl = ASSET_PREFIX + "jsapi/web_channel_plugins.json"

    var plugins: List<WebChannelPluginConfig>? = null

    val pluginsByHost: MutableMap<String, WebChannelPluginConfig> = ConcurrentHashMap()

    val callbackUrls: Iterable<String>
        get() = plugins.orEmpty().flatMap { it.callbackUrls }

    /** Restores the list last downloaded from configUrl, until init reads it again. */
    fun loadConfig() {
        val cache = getCacheFile(configUrl).takeIf { it.exists() } ?: return
        plugins = runCatching { JsonMapParser.json.decodeFromString<List<WebChannelPluginConfig>>(cache.readText()) }
            .getOrNull() ?: return
        pluginsByHost.clear()
        plugins?.forEach { plugin -> plugin.hosts.forEach { pluginsByHost[it] = plugin } }
    }

    /** The asset, or the download; when the download fails, its cached copy; else null. */
    fun openScript(url: String): InputStream? = try {
        if (url.startsWith(ASSET_PREFIX)) {
            LogContentProvider.app.assets.open(url.removePrefix(ASSET_PREFIX))
        } else {
            URL(url).openStream()
        }
    } catch (e: Exception) {
        getCacheFile(url).takeIf { it.exists() }?.inputStream()
    }

    fun getCacheFile(url: String): File =
        File(LogContentProvider.app.cacheDir, "web_channel_plugins/" + UUID.nameUUIDFromBytes(url.toByteArray()))

    fun getHostWithoutWww(uri: Uri): String? = uri.host?.removePrefix("www.")

    fun getPlugin(host: String): WebChannelPluginConfig? = pluginsByHost[host]

    /**
     * Runs the page's plugin script for state with data, or doOnFailed when there is none.
     */
    fun handleState(webView: CustomWebView, state: String, data: Any?, doOnFailed: () -> Unit) {
        val script = scriptOf(webView, state) ?: return doOnFailed()
        webView.evaluateJavascript(wrap(script, data), null, null)
    }

    /**
     * Asks the page's "handleBeforeBack" script; result gets its value as JSON ("\"succeed\"",
     * "\"canceled\"", "true", ...), or "null" when there is no script.
     */
    fun handleBeforeBack(webView: CustomWebView, isExit: Boolean, result: (String) -> Unit) {
        val script = scriptOf(webView, "handleBeforeBack") ?: return result("null")
        webView.evaluateJavascript(wrap(script, isExit), { result(it ?: "null") }, null)
    }

    private fun wrap(script: String, data: Any?) = "(function(data){$script\n})(${JSONObject.wrap(data)})"

    /** A script URL gives its preloaded copy (none until ResourcePreloader got it); other values are the script. */
    private fun scriptOf(webView: CustomWebView, state: String): String? {
        val host = webView.url?.let { getHostWithoutWww(Uri.parse(it)) } ?: return null
        val value = getPlugin(host)?.stateMap?.get(state) ?: return null
        if (!value.startsWith("https://") && !value.startsWith("http://")) {
            return value
        }
        return getCacheFile(value).takeIf { it.exists() }?.readText()
    }

    @Serializable
    class WebChannelPluginConfig(
        val hosts: List<String> = emptyList(),
        val stateMap: Map<String, String> = emptyMap(),
        val hideCloseButton: Boolean = false,
        val callbackUrls: List<String> = emptyList()
    )
}
