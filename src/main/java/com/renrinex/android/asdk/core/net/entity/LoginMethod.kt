/*
 * Describes one login option (numeric type, URL, package, icon, title, version and id), and its
 * companion builds the built-in option list and checks the currently available list. Every field
 * has a default, so a partial JSON object still decodes, and a type of 0 matches none of the four
 * type constants. getLocalLoginMethodList builds a new list on each call, while isOnlyHuaWeiLogin
 * reads whatever LoginManager.getAvailableLoginMethods returns.
 */
package com.renrinex.android.asdk.core.net.entity

import com.renrinex.android.asdk.core.client.ClientUtils
import com.renrinex.android.asdk.core.login.LoginManager
import kotlinx.serialization.Serializable

/**************************
 * 各登录方式数据
 **************************/
@Serializable
data class LoginMethod(
    var type: Int = 0,
    var url: String = "",
    val package_name: String = "",
    val icon: String = "",
    val title: String = "",
    val version_code: Long = 0,
    val method_id: String = ""
) {

    /**
     * Compares the current type with TYPE_HUAWEI (4); because type is a var, the result can change
     * after construction.
     */
    fun isHuaWeiLogin() :Boolean {
        return type == TYPE_HUAWEI
    }


    companion object {
        /**
         * The type codes 1 to 4 are distinct, so each option matches at most one of them.
         */
        val TYPE_WEBVIEW = 1
        val TYPE_LOCAL_BROWSER = 2
        val TYPE_APP = 3
        val TYPE_HUAWEI = 4

        /**
        本地配置的登录方式列表
         */
        fun getLocalLoginMethodList(): ArrayList<LoginMethod> {
            // A new list is built on every call, so a caller that changes it does not affect later
            // calls.
            val loginMethodList = arrayListOf<LoginMethod>()
            loginMethodList.add(
                LoginMethod(
                    type = TYPE_LOCAL_BROWSER,
                    url = "https://login.sdk-host.example/login",
                    icon = "https://static-sg.winudf.com/pics/a17e009c_s2uufwhLd1w.png",
                    title = "Google",
                    version_code = 1011247,
                    method_id = "google"
                )
            )

            loginMethodList.add(
                LoginMethod(
                    type = TYPE_LOCAL_BROWSER,
                    url = "https://login.sdk-host.example/login",
                    icon = "https://static-sg.winudf.com/pics/a17e009c_dZkYdGlPAjN.png",
                    title = "VK",
                    version_code = 1011247,
                    method_id = "vk"
                )
            )

            // The two TYPE_LOCAL_BROWSER entries always come first; the TYPE_HUAWEI entry is
            // appended third only when getChannel returns exactly this string, otherwise the list
            // has two entries.
            if (ClientUtils.getChannel() == "10011") { //华为渠道，增加华为登录
                val huaWeiLoginMethod = LoginMethod(
                    type = TYPE_HUAWEI,
                    url = "https://login.sdk-host.example/login",
                    icon = "https://static-sg.winudf.com/pics/a17e009c_dZkYdGlPAjN.png",
                    title = "HUAWEI",
                    version_code = 1011247,
                    method_id = "hw"
                )
                loginMethodList.add(huaWeiLoginMethod)
            }
            return loginMethodList
        }

        //可用登录方式只有华为登录一种时返回true
        fun isOnlyHuaWeiLogin() :Boolean {
            val list = LoginManager.getAvailableLoginMethods()
            // The size check runs before the index, so an empty list returns false instead of
            // throwing; for example, one TYPE_HUAWEI entry gives true, while two entries give
            // false.
            if (list.size == 1 && list[0].isHuaWeiLogin()) {
                return true
            }
            return false
        }

    }
}
