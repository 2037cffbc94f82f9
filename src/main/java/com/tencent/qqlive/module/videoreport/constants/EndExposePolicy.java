/*
 * All or none; Configuration keeps the builder's choice in elementEndExposePolicy2.
 */
package com.tencent.qqlive.module.videoreport.constants;

/**
 * 控件滑出曝光上报策略
 */
public enum EndExposePolicy {
    REPORT_ALL, REPORT_NONE
}
