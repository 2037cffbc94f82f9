package com.renrinex.android.asdk.core;

import android.app.Instrumentation;

import com.renrinex.android.asdk.core.log.LoggerFactory;
import com.renrinex.android.asdk.core.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class InstrumentationHook {
    /**
     * Shared with ProxyInstrumentation for its intent errors.
     */
    public static Logger logger = LoggerFactory.getLogger("ASDKMonitorLog");

    // Replaces the ActivityThread's Instrumentation with a ProxyInstrumentation
    public static void installInstrumentationProxy() throws Exception {
        // These are hidden framework members reached by reflection, and any failure propagates to
        // the caller. Calling this twice wraps the proxy in a second proxy.
        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
        currentActivityThreadMethod.setAccessible(true);
        Object activityThread = currentActivityThreadMethod.invoke(null);
        Field mInstrumentationField = activityThreadClass.getDeclaredField("mInstrumentation");
        mInstrumentationField.setAccessible(true);
        Instrumentation original = (Instrumentation) mInstrumentationField.get(activityThread);
        Instrumentation newInstrumentation = new ProxyInstrumentation(original);
        mInstrumentationField.set(activityThread, newInstrumentation);
        logger.debug( "---successfully---ye--");
    }
}
