package com.renrinex.android.asdk.base

/**
 * 登录结果回调
 */
interface LoginListener: ASDKPublic {

    /**
     * 登录成功回调
     *
     * @param loginId  登录ID
     * @param userInfo 登录用户信息
     */
    fun onSucceed(loginId: String, userInfo: LoginUserInfo)

    /**
     * 登录失败回调
     *
     * @param loginId       登录ID
     * @param throwable     登录异常
     */
    fun onFailed(loginId: String, throwable: Throwable)

    /**
     * When the real ID cannot be determined, callbacks pass this fixed non-null string as loginId,
     * so compare against it.
     */
    companion object {

        /**
         * loginId如果从登录回调中获取不到就使用该值，代表loginId不明确
         */
        const val LOGIN_ID_UN_ASSIGNED = "Unassigned"
    }
}
