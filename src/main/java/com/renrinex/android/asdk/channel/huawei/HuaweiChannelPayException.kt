package com.renrinex.android.asdk.channel.huawei

import com.renrinex.android.asdk.base.ASDKException

/**
 * 华为支付失败：HMS 返回码与错误信息
 */
class HuaweiChannelPayException(val code: Int, msg: String?, cause: Throwable?) :
    ASDKException("huawei pay failed: code=$code, msg=$msg", cause)
