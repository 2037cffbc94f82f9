/*
 * Two choices, all clicks or none; Configuration.Builder defaults to REPORT_ALL.
 */
package com.tencent.qqlive.module.videoreport.constants;

/**
 * 控件点击上报策略
 */
public enum ClickPolicy {
    REPORT_ALL, REPORT_NONE
}
