package com.tencent.qqlive.module.jsapi.webview;

/**
 * Told of each scroll step the web view asks for, including past its edges.
 */
public interface ScrollByCallback {
    void onScrollBy(int deltaX, int deltaY);
}
