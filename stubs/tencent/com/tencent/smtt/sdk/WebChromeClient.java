package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;

/**
 * Stand-in for the X5 web view SDK (not served by a registry): the page's prompt() and load
 * progress, forwarded from the system web view inside the stand-in WebView.
 */
public class WebChromeClient {
    /** Returns true when the prompt was answered through result. */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
