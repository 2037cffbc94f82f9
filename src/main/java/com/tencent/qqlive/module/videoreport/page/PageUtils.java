/*
 * Finds a view's page by unwrapping its context until an Activity or a non-wrapper context turns
 * up.
 */
package com.tencent.qqlive.module.videoreport.page;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public final class PageUtils {
    /**
     * 视图所在的页面：其 context 所属的 Activity；没有 Activity 时为 null。
     */
    public static PageInfo getPageInfo(View view) {
        Context context = view.getContext();
        // Stops at the first Activity, such as one under a theme wrapper. An Application context
        // unwraps to a non-wrapper base and gives null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? new PageInfo(context) : null;
    }
}
