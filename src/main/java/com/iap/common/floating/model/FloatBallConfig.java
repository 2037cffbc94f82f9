package com.iap.common.floating.model;

/**
 * Parsed from the floatingBall object. Missing x and y become NaN, and a missing point becomes 0.
 */
public final class FloatBallConfig {

    // 悬浮球面板的 URL
    public String panelUrl;

    // 初始球位置 X 坐标
    public float positionX;

    // 初始球位置 Y 坐标
    public float positionY;

    public String itemType;

    // 悬浮球的 logo 地址
    public String iconAnimate;

    // 半隐藏状态的地址
    public String iconHalf;

    // 小红点显示数字
    public int point;

    // 悬浮球上的提示信息
    public HintConfig hint;
}
