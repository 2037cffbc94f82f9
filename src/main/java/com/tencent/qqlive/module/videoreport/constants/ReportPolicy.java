/*
 * Has a single value, which every Configuration.applyBuilder call assigns to elementReportPolicy.
 */
package com.tencent.qqlive.module.videoreport.constants;

/**
 * 控件上报策略（弃用）
 */
public enum ReportPolicy {
    REPORT_POLICY_ALL
}
