/*
 * Stand-in for the TDDiag diagnostic SDK (com.tencent.tddiag), which no registry serves. There is
 * no diagnosis server here: syncConfig notes the app state in the app's log through the registered
 * adapter and has the log flushed when the app leaves the foreground.
 */
package com.tencent.tddiag;

import android.content.Context;

import com.tencent.tddiag.protocol.LoggerAdapter;

public final class TDDiag {
    private static volatile LoggerAdapter adapter;

    public static void init(Context context, LoggerAdapter loggerAdapter) {
        adapter = loggerAdapter;
    }

    public static void syncConfig(boolean foreground) {
        LoggerAdapter a = adapter;
        if (a == null) {
            return;
        }
        a.printDiagnoseLog("TDDiag", "syncConfig foreground=" + foreground, null);
        if (!foreground) {
            a.flushLog();
        }
    }
}
