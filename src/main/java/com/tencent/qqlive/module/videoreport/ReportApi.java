/*
 * Public entry points that turn caller input into calls on the VideoReportInner singleton.
 */
package com.tencent.qqlive.module.videoreport;

import com.tencent.qqlive.module.videoreport.common.CustomEvent;
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共API
 *
 */
public final class ReportApi {
    /**
     * A null extraMap yields an event with empty params. Otherwise the entries are copied into a
     * new HashMap, so later changes to the caller's map don't reach the event.
     */
    public static void reportCustomEvent(String eventName, Map<String, ?> extraMap) {
        // 构建自定义事件
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> extraObjMap = null;
        if (extraMap != null) {
            extraObjMap = new HashMap<>(extraMap);
        }
        if (extraObjMap != null) {
            params.putAll(extraObjMap);
        }
        // The event is built with null as its first argument and the copied params.
        CustomEvent customEvent = new CustomEvent(null, eventName, params);

        // 上报自定义事件
        VideoReportInner.getInstance().reportCustomEvent(customEvent);
    }


    /**
     * Passes the listener straight to VideoReportInner, which handles it.
     */
    public static void registerSessionChangeListener(final SessionChangeListener listener) {
        VideoReportInner.getInstance().registerSessionChangeListener(listener);
    }
}
