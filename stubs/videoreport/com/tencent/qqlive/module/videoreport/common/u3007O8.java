/*
 * Stand-in for the report SDK's event listener interface (its core is outside code), under the
 * name its implementers use: every event the SDK reports is handed to the registered listeners.
 */
package com.tencent.qqlive.module.videoreport.common;

public interface u3007O8 {
    void O8〇oO8〇88(ReportEvent event);
}
