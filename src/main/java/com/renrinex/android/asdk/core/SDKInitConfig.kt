package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.core.log.LoggedCallBack

/**
 * SDK 初始化参数
 *
 * @param appId       应用 ID
 * @param isDebug     调试模式
 * @param logCallback SDK 日志回调
 */
class SDKInitConfig @JvmOverloads constructor(
    val appId: String,
    val isDebug: Boolean = false,
    val logCallback: LoggedCallBack? = null
) : ASDKPublic
