/*
 * Builds report parameters for a view: the resource entry name of its id as eid, its simple class
 * name, and, on request, the simple class name of the Activity that PageUtils finds for it.
 */
package com.tencent.qqlive.module.videoreport.data;

import android.content.res.Resources;
import android.view.View;

import com.tencent.qqlive.module.videoreport.page.PageInfo;
import com.tencent.qqlive.module.videoreport.page.PageUtils;

import java.util.HashMap;
import java.util.Map;

public final class ElementDataUtils {
    /**
     * 元素 id：视图 id 的资源名；没有 id 的视图为 null。
     */
    public static String getElementId(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * 元素参数：元素 id 与视图类名，withPage 时加上所在页面的类名。
     */
    public static Map<String, Object> getElementParams(View view, boolean withPage) {
        Map<String, Object> params = new HashMap<>();
        // Stored even when null, since HashMap accepts null values, so the eid key is always
        // present.
        params.put("eid", getElementId(view));
        params.put("element_class", view.getClass().getSimpleName());
        PageInfo pageInfo = withPage ? PageUtils.getPageInfo(view) : null;
        // The page is held weakly, so an Activity that has been collected simply leaves page_class
        // out, as does withPage false.
        Object page = pageInfo != null ? pageInfo.pageRef.get() : null;
        if (page != null) {
            params.put("page_class", page.getClass().getSimpleName());
        }
        return params;
    }
}
