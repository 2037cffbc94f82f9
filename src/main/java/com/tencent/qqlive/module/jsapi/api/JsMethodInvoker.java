/*
 * Wraps one reflective call of a bridge method on a BaseJsApi target with prepared arguments, so
 * it can run wherever a Runnable is accepted. Any exception from invoke, including one thrown
 * inside the method and wrapped by reflection, is logged. It is then reported with the method name
 * and the target plus arguments as a JSON string.
 */
package com.tencent.qqlive.module.jsapi.api;

import android.util.Log;

import com.tencent.qqlive.module.jsapi.export.JsApiReporter;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;

public final class JsMethodInvoker implements Runnable {
    public final Method method;
    public final BaseJsApi target;
    public final Object[] args;

    public JsMethodInvoker(Method method, BaseJsApi target, Object[] args) {
        this.method = method;
        this.target = target;
        this.args = args;
    }

    @Override
    public final void run() {
        try {
            method.invoke(target, args);
        } catch (Exception e) {
            Log.e("JSAPI-CALL",Log.getStackTraceString(e));
            JsApiReporter.reportJsError("JsCallJava_call",
                    "currMethod invoke error ", "{\"method\":" + JSONObject.quote(method.getName())
                            + ",\"params\":" + JSONObject.quote(target + Arrays.toString(args)) + "}");
        }
    }
}
