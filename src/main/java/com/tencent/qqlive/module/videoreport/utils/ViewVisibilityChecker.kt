/*
 * A view counts only if it and every ancestor are visible and some part lies on screen.
 */
package com.tencent.qqlive.module.videoreport.utils

import android.graphics.Rect
import android.view.View

object ViewVisibilityChecker {
    /** 视图已显示且在屏幕上有可见区域 */
    fun isVisible(view: View): Boolean = view.isShown && view.getGlobalVisibleRect(Rect())
}
