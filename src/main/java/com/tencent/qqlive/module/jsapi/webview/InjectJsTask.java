/*
 * Wraps one script as a Runnable so it can be posted and run later; run passes it to the feature's
 * customWebView with both callbacks null.
 */
package com.tencent.qqlive.module.jsapi.webview;

/**
 * Runs one script in the feature's web view.
 */
public final class InjectJsTask implements Runnable {
    public final WebViewFeatureImpl feature;
    public final String script;

    public InjectJsTask(WebViewFeatureImpl feature, String script) {
        this.feature = feature;
        this.script = script;
    }

    @Override
    public void run() {
        feature.customWebView.evaluateJavascript(script, null, null);
    }
}
