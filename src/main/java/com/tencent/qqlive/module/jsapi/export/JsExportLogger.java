package com.tencent.qqlive.module.jsapi.export;

import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs a JS call and remembers when it came, keyed by its moment and message, so the report of
 * the same call can tell its cost.
 */
public final class JsExportLogger {
    private static final ConcurrentHashMap<String, Long> starts = new ConcurrentHashMap<>();

    public static void log(String key) {
        Log.d("JsExportLogger", key);
        starts.put(key, SystemClock.elapsedRealtime());
    }

    public static JsCallRecord getRecord(String key) {
        Long start = starts.remove(key);
        return new JsCallRecord(start == null ? 0L : SystemClock.elapsedRealtime() - start);
    }
}
