/*
 * Stand-in for the report SDK's custom event (its core is outside code): a name and its parameters.
 */
package com.tencent.qqlive.module.videoreport.common;

import java.util.Map;

public final class CustomEvent {
    public final Object target;
    public final String key;
    public final Map<String, Object> params;

    public CustomEvent(Object target, String key, Map<String, Object> params) {
        this.target = target;
        this.key = key;
        this.params = params;
    }
}
