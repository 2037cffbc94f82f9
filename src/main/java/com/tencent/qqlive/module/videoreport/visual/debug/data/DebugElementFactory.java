/*
 * Builds a DebugElement snapshot for a view, or returns null when the view has no element id or no
 * page. For click, expose and end-expose, it takes the view's own policy from VideoReportInner and
 * falls back to the global configuration when that is null. Each capability is then true unless
 * the chosen policy is REPORT_NONE.
 */
package com.tencent.qqlive.module.videoreport.visual.debug.data;

import android.text.TextUtils;
import android.view.View;

import com.tencent.qqlive.module.videoreport.constants.ClickPolicy;
import com.tencent.qqlive.module.videoreport.constants.EndExposePolicy;
import com.tencent.qqlive.module.videoreport.constants.ExposePolicy;
import com.tencent.qqlive.module.videoreport.data.ElementDataUtils;
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner;
import com.tencent.qqlive.module.videoreport.page.PageInfo;
import com.tencent.qqlive.module.videoreport.page.PageUtils;

public final class DebugElementFactory {
    /**
     * 根据View创建DebugElement
     */
    public static DebugElement create(View view) {
        String elementId = ElementDataUtils.getElementId(view);
        if (TextUtils.isEmpty(elementId)) {
            // 没有元素id，不创建DebugElement
            return null;
        }
        PageInfo pageInfo = PageUtils.getPageInfo(view);
        if (pageInfo == null) {
            // 没有页面，不创建DebugElement
            return null;
        }
        DebugElement debugElement = new DebugElement(view);
        //elementId
        debugElement.elementId = elementId;
        //elementParams
        debugElement.params = ElementDataUtils.getElementParams(view, false);
        // page receives whatever pageRef.get() returns; that value is not checked for null here.
        debugElement.page = pageInfo.pageRef.get();
        //clickable
        ClickPolicy clickPolicy = VideoReportInner.getInstance().getElementClickPolicy(view);
        if (clickPolicy == null) {
            clickPolicy = VideoReportInner.getInstance().getConfiguration().elementClickPolicy;
        }
        // For example, a view with no policy of its own under a configuration default of
        // REPORT_NONE gets clickable false; any other policy gives true.
        debugElement.clickable = clickPolicy != ClickPolicy.REPORT_NONE;
        //exposable
        ExposePolicy exposePolicy = VideoReportInner.getInstance().getElementExposePolicy(view);
        if (exposePolicy == null) {
            exposePolicy = VideoReportInner.getInstance().getConfiguration().elementExposePolicy;
        }
        debugElement.exposable = exposePolicy != ExposePolicy.REPORT_NONE;
        //endExposable
        EndExposePolicy endExposePolicy = VideoReportInner.getInstance().getElementEndExposePolicy(view);
        if (endExposePolicy == null) {
            // The end-expose fallback reads the configuration field elementEndExposePolicy2.
            endExposePolicy = VideoReportInner.getInstance().getConfiguration().elementEndExposePolicy2;
        }
        debugElement.endExposable = endExposePolicy != EndExposePolicy.REPORT_NONE;

        view.hasOnClickListeners();
        return debugElement;
    }
}
