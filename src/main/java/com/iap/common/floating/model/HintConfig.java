/*
 * Plain holder for a floating-ball hint, filled by FloatingManager's config parser.
 */
package com.iap.common.floating.model;

public final class HintConfig {

    // 点击时打开的地址
    public String clickUrl;

    // 提示文字内容
    public String text;

    public String itemType;

    // 消失时间
    public int dismissTime;
}
