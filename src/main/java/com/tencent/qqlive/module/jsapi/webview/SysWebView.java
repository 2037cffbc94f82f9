/*
 * Extends the system WebView so two optional listeners hear of scrolling. Position changes reach
 * ScrollChangedCallback after the base class has handled them. Each overscroll request reaches
 * ScrollByCallback before the base class clamps it.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The system core's child of CustomWebView, with its scroll callbacks.
 */
public class SysWebView extends WebView {
    private ScrollByCallback scrollByCallback;
    private ScrollChangedCallback scrollChangedCallback;

    public SysWebView(Context context) {
        super(context);
    }

    public void setScrollByCallBack(ScrollByCallback callback) {
        scrollByCallback = callback;
    }

    public void setOnScrollChangedCallback(ScrollChangedCallback callback) {
        scrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first, so the listener is told only after the view has done its own
        // scroll handling.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedCallback != null) {
            scrollChangedCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Gets the requested delta, not the applied one. A drag at the top edge therefore still
        // reports a nonzero deltaY even when the content does not move.
        if (scrollByCallback != null) {
            scrollByCallback.onScrollBy(deltaX, deltaY);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
