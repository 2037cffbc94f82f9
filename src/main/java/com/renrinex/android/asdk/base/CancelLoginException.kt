package com.renrinex.android.asdk.base

/**
 * 取消登录异常用于登录异常回调
 */
class CancelLoginException protected constructor() : ASDKException(null)
