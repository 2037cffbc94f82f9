/*
 * Generic callback that reports either a value of type T or the error that stopped it from being
 * obtained.
 */
package com.renrinex.android.asdk.base

/**
 * 数据获取结果回调
 */
interface ValueGetListener<T> : ASDKPublic {

    fun onSucceed(value: T)

    fun onFailed(error: Throwable)
}
