/*
 * Stand-in for the report SDK's event as its listeners receive it (its core is outside code):
 * the event key and a mutable map of string parameters.
 */
package com.tencent.qqlive.module.videoreport.common;

import java.util.Map;

public final class ReportEvent {
    private final String key;
    private final Map<String, String> params;

    public ReportEvent(String key, Map<String, String> params) {
        this.key = key;
        this.params = params;
    }

    public String getKey() {
        return key;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
