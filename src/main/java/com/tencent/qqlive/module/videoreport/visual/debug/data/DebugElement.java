/*
 * Holds the view weakly so a debug record does not keep it alive. The id, params, page and three
 * report flags are plain mutable fields, since the constructor takes only the view.
 */
package com.tencent.qqlive.module.videoreport.visual.debug.data;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 可视化调试中的一个元素
 */
public final class DebugElement {
    public final WeakReference<View> viewRef;
    public String elementId;
    public Map<String, Object> params;
    public Object page;
    public boolean clickable;
    public boolean exposable;
    public boolean endExposable;

    public DebugElement(View view) {
        viewRef = new WeakReference<>(view);
    }
}
