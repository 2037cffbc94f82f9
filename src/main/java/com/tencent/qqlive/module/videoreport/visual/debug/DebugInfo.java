/*
 * Process-wide debug session data shared through Holder.INSTANCE. The fields are volatile so other
 * threads see new values, and isValid needs both of them non-empty.
 */
package com.tencent.qqlive.module.videoreport.visual.debug;

import android.text.TextUtils;

/**
 * 可视化调试会话信息（调试 id 与 appId）
 */
public final class DebugInfo {
    public volatile String debugId;
    public volatile String appId;

    public static final class Holder {
        public static final DebugInfo INSTANCE = new DebugInfo();
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(debugId) && !TextUtils.isEmpty(appId);
    }
}
