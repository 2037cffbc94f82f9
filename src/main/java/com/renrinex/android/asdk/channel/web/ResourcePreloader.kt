/*
 * Copies each http or https value in the config's stateMap into the WebChannelPluginManager cache
 * file for that URL, skipping URLs whose cache file already exists or whose stream cannot be
 * opened. Errors for one URL are swallowed, so the loop always goes on to the next.
 */
package com.renrinex.android.asdk.channel.web

import com.renrinex.android.asdk.channel.web.WebChannelPluginManager.WebChannelPluginConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.text.Charsets

class ResourcePreloader {

    suspend  fun preload(config: WebChannelPluginConfig, callback: () -> Unit) {
        val urls = config.stateMap.values.filter { it.startsWith("https://") || it.startsWith("http://") }
        for (url in urls) {
            if (WebChannelPluginManager.getCacheFile(url).exists()) continue
            val stream = WebChannelPluginManager.openScript(url) ?: continue
            try {
                stream.use { ins ->
                    val json = ins.readBytes().toString(Charsets.UTF_8)
                    val f = WebChannelPluginManager.getCacheFile(url)
                    // A failed mkdirs or write leaves that URL uncached without stopping the loop.
                    runCatching {
                        f.parentFile?.mkdirs(); f.writeText(json)
                    }
                }
            } catch (_: Throwable) {
            }
        }
        // Runs on the main thread once after the loop, however many URLs were actually cached.
        withContext(Dispatchers.Main) { callback() }
    }
}
