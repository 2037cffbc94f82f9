package com.renrinex.android.asdk.base

/**
 * 对外公开的 SDK 类型标记
 */
interface ASDKPublic
