/*
 * Captures the application context once, at class initialization, and only if the native module
 * had already loaded; otherwise appContext stays null for the process.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;

import com.dallevex.security.hydeviceid.NativeBridge;
import com.dallevex.security.utils.ContextProvider;

public final class ContextHolder {
    public static Context appContext;
    static {
        if (NativeBridge.nativeModuleLoaded) {
            appContext = ContextProvider.getContext();
        } else {
            appContext = null;
        }
    }
}
