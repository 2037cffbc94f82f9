/*
 * Extends the X5 core's WebView so two optional listeners hear of scrolling, and both are told
 * from scrollTo after the base class has moved the content.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 core's child of CustomWebView, with its scroll callbacks.
 */
public class MttWebView extends WebView {
    private ScrollByCallback scrollByCallback;
    private ScrollChangedCallback scrollChangedCallback;

    public MttWebView(Context context) {
        super(context);
    }

    public void setScrollByCallBack(ScrollByCallback callback) {
        scrollByCallback = callback;
    }

    public void setOnScrollChangedCallback(ScrollChangedCallback callback) {
        scrollChangedCallback = callback;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Read before super.scrollTo so the deltas run from old to new. For example, a scroll from
        // y=100 to y=160 passes (0, 60) to onScrollBy and (x, 160, oldX, 100) to onScrollChanged.
        int oldX = getScrollX(), oldY = getScrollY();
        super.scrollTo(x, y);
        if (scrollByCallback != null) {
            scrollByCallback.onScrollBy(x - oldX, y - oldY);
        }
        if (scrollChangedCallback != null) {
            scrollChangedCallback.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
