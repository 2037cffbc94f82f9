/*
 * Hands out Android Handlers: one lazily created main-looper handler, and one background
 * HandlerThread per HandlerType. The background handlers are kept in handlerCache so repeat calls
 * reuse the same thread. getJniHandler also pins its entry in a field.
 */
package com.renrinex.android.asdk.core.thread

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.renrinex.android.asdk.core.log.LogUtil

import java.util.Collections
import java.util.HashMap

object HandlerHolder {
    /** The report handler that callers create once (see RainbowConfigUtils) and share. */
    @JvmField
    var beaconHandler: Handler? = null
    private var logWriteDbHandler: Handler? = null
    private var defaultHandler: Handler? = null
    private var handlerCache: MutableMap<HandlerType, Handler> =
        Collections.synchronizedMap(HashMap())

    @Volatile
    private var mainHandler: Handler? = null
    private val lock = Any()
    private var jniReportHandler: Handler? = null

    enum class HandlerType {
        BeaconReportHandler,
        DefaultReportHandler,
        JniReportHandler,
        LogWriteDBHandler
    }

    @JvmStatic
    fun getHandler(type: HandlerType): Handler? {
        if (handlerCache.containsKey(type)) {
            return handlerCache[type]
        }
        var handler: Handler? = null
        try {
            val thread = HandlerThread(type.name)
            thread.start()
            val looper = thread.looper
            if (looper != null) {
                handler = Handler(looper)
                handlerCache[type] = handler
            } else {
                thread.quit()
            }
        } catch (e: StackOverflowError) {
            LogUtil.logger.warn(e.message, e)
        }
        return handler
    }

    @JvmStatic
    fun getMainHandler(): Handler {
        // Double-checked under lock so that only one main-looper Handler is ever created and
        // shared.
        if (mainHandler == null) {
            synchronized(lock) {
                if (mainHandler == null) {
                    mainHandler = Handler(Looper.getMainLooper())
                }
            }
        }
        return mainHandler!!
    }

    @JvmStatic
    @Synchronized fun getJniHandler(): Handler {
        if (jniReportHandler == null) {
            jniReportHandler = getHandler(HandlerType.JniReportHandler)
        }
        // Null only when the thread could not start; the caller then fails with the NPE.
        return jniReportHandler!!
    }
}
