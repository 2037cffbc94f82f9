package com.tencent.qqlive.module.jsapi.api;

import android.content.Context;

import com.tencent.qqlive.module.jsapi.utils.JsApiUtils;

/**
 * The bridge code (assets/jsapi/jsbridge.js) that gives each bridge object its invoke, callback
 * and _handleMessageFromQQLive, read once.
 */
public final class JsBridgeScripts {
    private static String injectScript;

    public static synchronized String getInjectScript(Context context) {
        if (injectScript == null || injectScript.isEmpty()) {
            injectScript = JsApiUtils.readAssetText(context, "jsapi/jsbridge.js");
        }
        return injectScript;
    }
}
