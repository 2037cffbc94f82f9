package com.renrinex.android.asdk.base

/**
 * SDK渠道配置
 */
class ChannelConfig(enabled: Boolean, customParams: Map<String, Any>) {

    /**
     * 是否启用渠道
     */
    val enabled = enabled

    /**
     * 各渠道所需定制化参数
     */
    val customParams = customParams
}
