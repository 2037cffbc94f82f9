/*
 * Holds the user data handed to a successful login callback, and builds it from an OpenInfo plus
 * an optional UserInfo.
 */
package com.renrinex.android.asdk.base

import com.renrinex.android.asdk.core.net.entity.OpenInfo
import com.renrinex.android.asdk.core.net.entity.UserInfo

/**
 * 登录回调用户信息
 */
class LoginUserInfo(
    val openId: String,
    val accessToken: String,
    val unionId: String,
    val name: String,
    val logo: String,
    val email: String,
    val phone: String
) : ASDKPublic {

    /**
     * Lists all seven fields as name: value pairs, in constructor order.
     */
    override fun toString(): String {
        return "openId: $openId, " +
                "accessToken: $accessToken, " +
                "unionId: $unionId, " +
                "name: $name, " +
                "logo: $logo, " +
                "email: $email, " +
                "phone: $phone"
    }

    companion object {

        /**
         * 将open info和user info转化为登录用户信息
         */
        @JvmStatic
        fun convertFromOpenInfo(openInfo: OpenInfo, userInfo: UserInfo?): LoginUserInfo {
            // The three open fields are copied from openInfo as they are.
            val openId = openInfo.openId
            val accessToken = openInfo.accessToken
            val unionId = openInfo.unionId

            // If userInfo is null, each of these four fields falls back to an empty string, so a
            // login without user details still yields name, logo, email and phone as "".
            val name = userInfo?.name ?: ""
            val logo = userInfo?.logo ?: ""
            val email = userInfo?.email ?: ""
            val phone = userInfo?.phone ?: ""
            return LoginUserInfo(openId, accessToken, unionId, name, logo, email, phone)
        }
    }
}
