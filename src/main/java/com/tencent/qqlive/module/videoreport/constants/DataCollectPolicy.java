/*
 * Has one value only, Specified, which Configuration.Builder uses by default.
 */
package com.tencent.qqlive.module.videoreport.constants;

/**
 * 控件数据采集策略
 */
public enum DataCollectPolicy {
    Specified
}
