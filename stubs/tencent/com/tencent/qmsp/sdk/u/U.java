/*
 * Stand-in for the qmsp OAID SDK (com.tencent.qmsp), which no registry serves. The OAID comes
 * from a phone maker's id service; a device without one (as here) has none, so the answer is
 * "not supported" with empty ids.
 */
package com.tencent.qmsp.sdk.u;

import android.content.Context;

import com.tencent.qmsp.sdk.base.IVendorCallback;

public final class U {
    private static volatile boolean initialized;

    public static void init_o(Context context, boolean enable, boolean log) {
        initialized = enable;
    }

    public static void getOAID(IVendorCallback callback) {
        callback.onResult(false, "", "");
    }

    public static String getOAIDSync(Context context) {
        return "";
    }
}
