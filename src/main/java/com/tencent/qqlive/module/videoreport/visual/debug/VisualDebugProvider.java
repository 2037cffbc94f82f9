/*
 * Answers a provider call for visual debug info by copying the debug id and app id into a Bundle
 * when the shared DebugInfo is valid.
 */
package com.tencent.qqlive.module.videoreport.visual.debug;

import android.os.Bundle;

import com.tencent.qqlive.module.videoreport.provider.processor.ProviderProcessor;

public final class VisualDebugProvider implements ProviderProcessor {
    /**
     * The same Bundle is returned for every call, including unknown methods or invalid info, so
     * keys written by an earlier call remain in later results.
     */
    public final Bundle result = new Bundle();

    @Override
    public Bundle call(String method, Bundle args) {
        if ("key_arg_visual_debug_get_debug_info".equals(method)) {
            DebugInfo debugInfo = DebugInfo.Holder.INSTANCE;
            if (debugInfo.isValid()) {
                String debugId = debugInfo.debugId;
                String appId = debugInfo.appId;
                result.putString("dt_debugid", debugId);
                result.putString("dt_appid", appId);
            }
        }
        return result;
    }
}
