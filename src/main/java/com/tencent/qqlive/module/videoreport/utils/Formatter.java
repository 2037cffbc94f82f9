package com.tencent.qqlive.module.videoreport.utils;

/**
 * 上报数据格式化工具
 */
public interface Formatter {
}
