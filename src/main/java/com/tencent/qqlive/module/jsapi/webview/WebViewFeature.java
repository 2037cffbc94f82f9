/*
 * Operations a JS bridge needs from a web view: loading URLs, core and version queries, calls into
 * page JavaScript, interface injection and reload, implemented over CustomWebView by
 * WebViewFeatureImpl.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;

public interface WebViewFeature {

    /**
     * 直接访问url的方式
     */
    void loadUrl(String url);


    /**
     * 是否是x5Core
     */
    boolean isX5Core();

    /**
     * 获取Context
     */
    Context getContext();

    /**
     * 获取url
     */
    String getUrl();

    int getTbsCoreVersion();

    void dispatchMessageToJs(String message);

    void callJsFunction(String function, String param);

    void addJavascriptInterface(Object object);

    void reload();
}
