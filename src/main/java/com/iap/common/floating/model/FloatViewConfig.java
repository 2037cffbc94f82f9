/*
 * Holds a parsed floating config: ball settings plus three raw popup lists, filled by
 * FloatingManager.parseFloatViewConfig.
 */
package com.iap.common.floating.model;

import java.util.ArrayList;

public final class FloatViewConfig {

    // 悬浮球配置
    public FloatBallConfig floatBall;

    // 游戏开始时的弹窗配置
    public ArrayList startGamePopups;

    // 拉取商品时的弹窗配置
    public ArrayList pullSkuPopups;

    // 连接延迟时的弹窗配置
    public ArrayList connectDelayPopups;
}
