package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the X5 web view SDK (not served by a registry): the answer to a JS prompt(),
 * passed on to the system web view's prompt result by com.tencent.smtt.sdk.WebView.
 */
public interface JsPromptResult {
    void confirm(String result);
}
