/*
 * Hooks scroll callbacks onto views and measures how far a scrollable view has been seen.
 * registerScrollListener attaches one callback per view: RecyclerViews get an OnScrollListener,
 * and other views get a scroll-changed listener on their ViewTreeObserver. getPositionProvider
 * matches the view against registered classes, or falls back to ViewBottomProvider. The list
 * providers return the last visible item index, while the fallback returns the pixel bottom of the
 * visible area.
 */
package com.tencent.qqlive.module.videoreport.page;

import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 列表滚动场景的特殊处理
 */
public final class PageScrollHelper {
    /**
     * Weak set of views already hooked, so a view is registered at most once without the set
     * keeping it alive.
     */
    public static final Set<View> registeredViews = Collections.newSetFromMap(new WeakHashMap<>());
    // 注册自定义可视位置的 Provider
    public static final HashMap<Class<?>, PositionProvider> providers;

    static {
        // The lookup walks a HashMap in no fixed order, but RecyclerView and AbsListView share no
        // subclass, so at most one of these two keys can match a view.
        providers = new HashMap<>();
        providers.put(RecyclerView.class, new RecyclerViewPositionProvider());
        providers.put(AbsListView.class, new AbsListViewPositionProvider());
    }

    public interface ScrollListener {
        void onScroll();
    }

    public static void registerScrollListener(View view, ScrollListener listener) {
        if (view == null) {
            return;
        }
        // Repeat calls for the same view keep the first listener, and any later listener is
        // ignored.
        if (registeredViews.contains(view)) {
            return;
        }
        registeredViews.add(view);
        if (view instanceof RecyclerView) {
            registerRecyclerViewListener(((RecyclerView) view), listener);
        } else {
            // A ViewTreeObserver scroll-changed listener fires when anything in the view's tree
            // scrolls, not only this view.
            view.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangedListener(listener));
        }
    }

    public static void registerRecyclerViewListener(RecyclerView view, ScrollListener listener) {
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Called for each scroll step, and RecyclerView also calls it with dx and dy of 0
                // after a layout pass.
                listener.onScroll();
            }
        });
    }

    public static final ViewBottomProvider defaultProvider = new ViewBottomProvider();

    /**
     * 位置由 RecyclerView 提供.
     */
    public static final class RecyclerViewPositionProvider implements PositionProvider {
        /**
         * Buffer kept across calls, so the array is reallocated only when the span count grows.
         */
        public int[] spanLastPositions;

        @Override
        public final int getPosition(View view) {
            RecyclerView recyclerView = (RecyclerView) view;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int spanNum = staggeredGridLayoutManager.getSpanCount();
                if (spanLastPositions == null || spanLastPositions.length < spanNum) {
                    spanLastPositions = new int[spanNum];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(spanLastPositions);
                int result = -1;
                // Loops to spanNum, not the array length, because an older buffer can be longer
                // than the current span count. Example: three spans reporting {10, 12, 11} return
                // 12.
                for (int i = 0; i < spanNum; i++) {
                    result = Math.max(result, spanLastPositions[i]);
                }
                return result;
            }
            // GridLayoutManager extends LinearLayoutManager and takes the first branch; any other
            // manager, or none, gives -1.
            return -1;
        }
    }

    public static final class AbsListViewPositionProvider implements PositionProvider {

        @Override
        public final int getPosition(View view) {
            AbsListView absListView = (AbsListView) view;
            return absListView.getLastVisiblePosition();
        }
    }

    /**
     * view 的底部 Y 轴位置
     */
    public static final class ViewBottomProvider implements PositionProvider {

        @Override
        public final int getPosition(View view) {
            // A pixel value, not an item index: scrollY 300 and height 800 give 1100, the bottom
            // edge of the visible content.
            int scrollY = view.getScrollY();
            int height = view.getHeight();
            return scrollY + height;
        }
    }

    public static PositionProvider getPositionProvider(View view) {
        for (Map.Entry<Class<?>, PositionProvider> entry : providers.entrySet()) {
            Class<?> klass = entry.getKey();
            PositionProvider provider = entry.getValue();
            // isInstance also matches subclasses, so ListView and GridView use the AbsListView
            // provider; a null view matches nothing and gets the default.
            if (klass.isInstance(view)) {
                return provider;
            }
        }
        return defaultProvider;
    }
}
