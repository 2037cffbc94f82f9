/*
 * Adapts the ViewTreeObserver scroll callback, which carries no coordinates, to
 * PageScrollHelper.ScrollListener. Each callback becomes one argument-free onScroll.
 */
package com.tencent.qqlive.module.videoreport.page;

import android.view.ViewTreeObserver;

/**
 * 普通视图的滚动回调，转给注册的 ScrollListener
 */
public final class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    public final PageScrollHelper.ScrollListener listener;

    public ScrollChangedListener(PageScrollHelper.ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollChanged() {
        listener.onScroll();
    }
}
