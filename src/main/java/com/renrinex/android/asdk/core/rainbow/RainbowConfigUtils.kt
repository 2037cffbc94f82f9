/*
 * Serves string configuration values from an in-memory map, backed by a JSON snapshot in
 * SharedPreferences, and fetches the full config set over the network when requested keys are
 * missing. Callers read values directly through getConfig, or asynchronously through
 * requestConfigs and requestConfig. Misses go to fetchAllConfig, which queues callbacks in
 * listeners and starts no new request while fetching is set. A successful payload is merged into
 * memoryCache on a handler thread and saved to disk. A failure falls back to the saved snapshot,
 * and both paths clear fetching and drain every queued callback.
 */
package com.renrinex.android.asdk.core.rainbow

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.text.TextUtils
import androidx.core.content.edit
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.GetConfigReq
import com.renrinex.android.asdk.core.net.service.NetServiceImpl
import com.renrinex.android.asdk.core.thread.HandlerHolder
import com.renrinex.android.asdk.core.thread.ThreadPoolManager
import com.renrinex.android.asdk.core.utils.JsonMapParser
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.serialization.encodeToString

object RainbowConfigUtils {
    private val LOG = LoggerFactory.getLogger("RainbowConfigUtilsLog")

    /**
     * Primary store, filled from fetch payloads or, after a failed fetch, from spCache; this
     * object only ever adds entries to it.
     */
    internal val memoryCache = ConcurrentHashMap<String, String>()
    /**
     * Snapshot read back from SharedPreferences, used only until a fetch completes, because both
     * completion paths clear it.
     */
    internal val spCache: MutableMap<String, String> = ConcurrentHashMap()
    private val listeners = CopyOnWriteArraySet<ConfigMapCallback>()

    /**
     * Read and written under this object's lock; it stays true from the start of a request until
     * its success or failure path runs, so later callers join the pending request.
     */
    private var fetching = false

    @JvmStatic
    fun getConfig(key: String): String? {
        // Checks memoryCache first, then the snapshot, and returns an empty string rather than
        // null when neither has the key.
        return if (memoryCache.containsKey(key)) memoryCache[key]
        else if (spCache.containsKey(key)) spCache[key]
        else ""
    }

    fun init() {
        fetchAllConfig({ configMap -> logFetchResult(configMap) }, "init")
    }

    @JvmStatic
    private fun logFetchResult(configMap: Map<String, String>) {
        LOG.info("init fetch done,size:" + configMap.size + ", cache:" + memoryCache.size + ", sp cache:" + spCache.size)
        LOG.info("record config: " + memoryCache.size + ", " + spCache.size)
    }

    fun loadConfig() {
        // The restore on a pool thread and the fetch started by init are not ordered; if the fetch
        // fails first, its failure path reads the snapshot itself.
        ThreadPoolManager.getInstance().execute(Runnable { this.restoreConfig() })
        init()
    }

    private fun restoreConfig() {
        val ctime = System.currentTimeMillis()
        val settings: SharedPreferences = ASDKManager.app.getSharedPreferences(
            "rainbow_config",
            Context.MODE_PRIVATE
        )
        val value = settings.getString("config_key", "")
        if (TextUtils.isEmpty(value)) {
            LOG.debug("sp from config is empty")
            return
        }
        val resultMap = JsonMapParser.parseMap(value)
        LOG.debug(Thread.currentThread().name + " reStoreConfig cost: " + (System.currentTimeMillis() - ctime) + ", map: " + resultMap)
        if (!resultMap.isEmpty()) {
            spCache.putAll(resultMap)
        }
        LOG.debug("recovered config size from sp: " + spCache.size)
    }

    @JvmStatic
    fun requestConfig(key: String, listener: RainbowIdListener) {
        requestConfigs(arrayOf(key), { config -> dispatchSingleResult(key, listener, config) })
    }

    @Synchronized
    fun requestConfigs(keys: Array<String>, callback: ConfigMapCallback?) {
        if (keys.size == 0 || callback == null) {
            LOG.info("keys is empty or  listener is null when request config")
            return
        }
        LOG.debug("request config: " + buildKeysLog(keys) + ", useCache: " + true)
        // Only memoryCache is consulted here. For example, keys [a, b] with memoryCache {a=1} give
        // hitMap {a=1} and missing [b].
        val hitMap = HashMap<String, String>()
        val missing: MutableList<String> = ArrayList()

        for (key in keys) {
            val v = memoryCache[key]
            if (v == null) {
                missing.add(key)
            } else {
                hitMap[key] = v
            }
        }

        // 全部命中，直接回调
        if (missing.isEmpty()) {
            LOG.debug("使用缓存-缓存完整: " + buildKeysLog(keys) + " 时, 直接回调.")
            callback.onResult(hitMap)
            return
        }

        // 部分缺失：触发全量拉取，合并后回调
        LOG.debug("使用缓存-缓存缺失- " + buildKeysLog(keys) + " 时, 缓存缺失:" + missing.joinToString() + ", 再次请求")

        // With a payload {b=2, c=3}, the callback receives {a=1, b=2}; if b never arrives, it
        // receives only {a=1}.
        fetchBizConfigs(missing.toTypedArray(), { fetchedMap ->
            mergeAndDispatch(
                hitMap,
                callback,
                fetchedMap
            )
        })
    }

    /**
     * 触发全量拉取，用缺失key过滤后回调
     */
    @Synchronized
    private fun fetchBizConfigs(
        missingKeys: Array<String>,
        callback: ConfigMapCallback
    ) {
        fetchAllConfig(
            { configMap -> dispatchKeysResult(missingKeys, callback, configMap) },
            "biz"
        )
    }

    @Synchronized
    private fun fetchAllConfig(callback: ConfigMapCallback, invokeSource: String) {
        // The callback is queued before the fetching check, so a caller arriving mid-request is
        // served when that request finishes.
        listeners.add(callback)
        if (fetching) {
            return
        }
        LOG.debug("fetchAllConfig full fetch, source: $invokeSource")
        fetching = true
        val req = GetConfigReq()
        NetServiceImpl(ASDKManager.app).getConfigAsync(req
        ) { success, payload ->
            if (!success) {
                LOG.info("request all config succeed, but payload is empty")
                // Inside this lambda, this is the object, so the block shares the lock with the
                // synchronized methods.
                synchronized(this) {
                    // Reads the snapshot here if the restore from loadConfig has not filled
                    // spCache yet.
                    if (spCache.isEmpty()) {
                        restoreConfig()
                    }
                    if (!spCache.isEmpty()) {
                        memoryCache.putAll(spCache)
                    }

                    // Cleared before notifying, so a callback that requests again starts a new
                    // fetch instead of being queued into the finished round.
                    this.fetching = false
                    notifyListeners()
                    // Once the snapshot is copied it is dropped, and getConfig then reads only
                    // memoryCache.
                    spCache.clear()
                }
                return@getConfigAsync
            }

            val beaconHandler: Handler
            // Created lazily under the HandlerHolder class lock, so concurrent completions share
            // one handler.
            synchronized(HandlerHolder::class.java) {
                if (HandlerHolder.beaconHandler == null) {
                    HandlerHolder.beaconHandler = HandlerHolder.getHandler(HandlerHolder.HandlerType.DefaultReportHandler)
                }
                beaconHandler = HandlerHolder.beaconHandler!!
            }
            // Merging, notifying and the disk write run on that handler's thread, not on the
            // network callback thread.
            beaconHandler.post { saveFullConfig(payload) }
        }
    }

    @Synchronized
    private fun notifyListeners() {
        LOG.debug("拉到数据进行回调. 待通知监听器个数:" + listeners.size)
        // A CopyOnWriteArraySet iterates over a snapshot, so removing during the loop is allowed
        // and each listener fires once; every listener gets the live memoryCache, not a copy.
        for (listener in listeners) {
            listener.onResult(memoryCache)
            listeners.remove(listener)
        }
        LOG.info("listeners size: " + listeners.size)
    }

    @JvmStatic
    private fun dispatchSingleResult(
        key: String,
        listener: RainbowIdListener,
        configMap: Map<String, String>
    ) {
        // A key missing from the map is reported as an empty string.
        val v = configMap[key]
        if (v == null) {
            listener.onId("")
        } else {
            listener.onId(v)
        }
    }

    @JvmStatic
    private fun mergeAndDispatch(
        hitMap: HashMap<String, String>,
        callback: ConfigMapCallback,
        fetchedMap: Map<String, String>
    ) {
        // fetchedMap holds only the missing keys, so this merge only adds entries to the hits.
        hitMap.putAll(fetchedMap)
        callback.onResult(hitMap)
    }

    @JvmStatic
    private fun dispatchKeysResult(
        keys: Array<String>,
        listener: ConfigMapCallback,
        configMap: Map<String, String>
    ) {
        // 回调用户之前，再次根据 key 过滤一次
        val filteredMap = HashMap<String, String>()

        // Copies the requested keys out of the shared memoryCache into the caller's own map; keys
        // that are still absent are left out.
        for (key in keys) {
            if (configMap.containsKey(key)) {
                filteredMap[key] = configMap[key]!!
            }
        }
        LOG.debug("结果回调: " + buildKeysLog(keys) + " 进行回调.")

        listener.onResult(filteredMap)
    }

    @Synchronized
    private fun buildKeysLog(keys: Array<String>): String {
        // For example, [x, y] yields "key:(index|key) 0:x 1:y " with a trailing space.
        if (keys.size == 0) {
            return ""
        }
        val sb = StringBuilder()
        sb.append("key:(index|key) ")
        for (i in keys.indices) {
            val key = keys[i]
            sb.append(i).append(":").append(key).append(" ")
        }
        return sb.toString()
    }

    private fun saveFullConfig(payload: Map<String, String>) {
        synchronized(this) {
            // Merges instead of replacing, so keys dropped from a newer payload keep their old
            // values in memory.
            memoryCache.putAll(payload)
            fetching = false
            notifyListeners()

            LOG.debug("the size written to sp: " + payload.size)
            // Only this payload is written under config_key, so keys absent from it disappear from
            // disk while they stay in memoryCache.
            val value = JsonMapParser.json.encodeToString(payload)
            LOG.debug("向 sp 中写入的内容: $value")
            val settings: SharedPreferences = ASDKManager.app.getSharedPreferences(
                "rainbow_config",
                Context.MODE_PRIVATE
            )
            settings.edit { putString("config_key", value) }
            LOG.info("fetch full config succeed,refresh cache, value count: " + payload.size)
            spCache.clear()
        }
    }
}
