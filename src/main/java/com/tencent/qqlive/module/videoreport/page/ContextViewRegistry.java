/*
 * Groups views by the context that owns them. resolveContext drops a view that is not visible and
 * otherwise takes the context from the target view's root view. bindViewToContext then files the
 * view under that context. Contexts are weak map keys and views are held in weak-keyed sets, so
 * the registry does not by itself keep either alive.
 */
package com.tencent.qqlive.module.videoreport.page;

import android.content.Context;
import android.view.View;

import com.dallevex.security.unifyid.DeviceInfo.StringBuilderFactory;
import com.tencent.qqlive.module.videoreport.DebugLog;
import com.tencent.qqlive.module.videoreport.utils.ViewVisibilityChecker;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 按 context 记录其下的视图。
 */
public final class ContextViewRegistry {

    /**
     * Tag for debug logging, built by appending a fixed suffix to "page.".
     */
    public static final String TAG = StringBuilderFactory.newStringBuilder("page.")
            .append("oo0\u3007OO\u3007O8").toString();

    /**
     * An entry disappears once its context is collected, and each value set holds its views
     * through weak keys.
     */
    public WeakHashMap<Context, Set<View>> viewsByContext = new WeakHashMap<>();

    public Set<View> views = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * 对象关联的 context，取自目标视图的根视图。
     */
    public final Context resolveContext(Object filteredObj, View targetView) {
        // The visibility check only applies when the filtered object is a View; any other object
        // goes straight on to the target view.
        if (filteredObj instanceof View) {
            if (!ViewVisibilityChecker.INSTANCE.isVisible((View) filteredObj)) {
                // 被过滤视图视为不可见事件的话，不用继续处理。
                return null;
            }
        }
        if (targetView != null) {
            // Uses the root view's context rather than targetView's own, so every view under one
            // root resolves to the same context.
            return targetView.getRootView().getContext();
        }
        return null;
    }

    public final void bindViewToContext(View view, Context activityContext) {
        Set<View> contextViews = viewsByContext.get(activityContext);
        // Creates the set on the first bind for a context; binding the same view twice leaves one
        // entry because it is a set.
        if (contextViews == null) {
            contextViews = Collections.newSetFromMap(new WeakHashMap<>());
            viewsByContext.put(activityContext, contextViews);
        }
        contextViews.add(view);
        DebugLog.debug(TAG, "view = " + view + ", context = " + activityContext);
    }
}
