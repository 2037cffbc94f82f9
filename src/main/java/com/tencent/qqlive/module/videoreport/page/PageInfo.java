/*
 * Holds the page only weakly, so a kept PageInfo does not stop the page being collected;
 * pageRef.get() may return null.
 */
package com.tencent.qqlive.module.videoreport.page;

import java.lang.ref.WeakReference;

/**
 * 页面信息，弱引用页面对象
 */
public final class PageInfo {
    public final WeakReference<Object> pageRef;

    public PageInfo(Object page) {
        pageRef = new WeakReference<>(page);
    }
}
