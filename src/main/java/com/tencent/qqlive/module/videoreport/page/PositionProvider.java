/*
 * Implementations map a view to an int position; nothing else is required.
 */
package com.tencent.qqlive.module.videoreport.page;

import android.view.View;

/**
 * 提供视图当前可见的位置
 */
public interface PositionProvider {
    int getPosition(View view);
}
