package com.tencent.qqlive.module.jsapi.webview;

/**
 * Told when the web view's content scrolls.
 */
public interface ScrollChangedCallback {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
