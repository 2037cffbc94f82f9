/*
 * Configuration fixes elementFirstReportPolicy to REPORT_FIRST whatever the builder holds.
 */
package com.tencent.qqlive.module.videoreport.constants;

/**
 * 控件曝光上报策略
 */
public enum ExposePolicy {
    REPORT_FIRST, REPORT_NONE
}
