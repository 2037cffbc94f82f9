/*
 * Keeps the SDK's login bookkeeping in one singleton: which login methods can be offered, the
 * current login task and its state, and the handling of a Huawei account sign-in.
 * getAvailableLoginMethods filters the server-supplied method list against installed app versions
 * and falls back to a local list. fetchLoginResult runs only while a task is logging or has
 * failed. It then shows the dialog and restarts that task's fetch and timeout coroutines in
 * parallel on the IO dispatcher. onAuthAccountResult exchanges the Huawei account for a server
 * login and always reports back on the Main dispatcher after finishing the login activity.
 */
package com.renrinex.android.asdk.core.login

import com.huawei.hms.support.account.result.AuthAccount
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.task.LoginResultFetcher
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.login.task.TimeoutWaiter
import com.renrinex.android.asdk.core.manager.ASDKAppLifecycleManager
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object LoginManager {
    val logger = LoggerFactory.getLogger("loginLog|LoginManagerLog")

    /**
     * The state holder is built on the first getLoginState call and reused after that.
     */
    private val stateLazy = lazy {
        LoginStateHolder()
    }

    fun getLoginState():LoginStateHolder{
        return stateLazy.value
    }

    @Volatile
    var loginMethods: ArrayList<LoginMethod> = ArrayList()

    /**
     * App-type methods are kept only when their package is installed at the required version code,
     * and other types are always kept. For example, if every method is TYPE_APP and none passes
     * the check, the list ends up empty and the local list is returned.
     */
    fun getAvailableLoginMethods(): ArrayList<LoginMethod> {
            val list: ArrayList<LoginMethod> = ArrayList()
            for (method in loginMethods) {
                if (method.type == LoginMethod.TYPE_APP) {
                    val result = AppVersionChecker.instance.isPackageVersionAtLeast(
                        method.package_name,
                        method.version_code
                    )
                    if (result) {
                        list.add(method)
                    }
                } else {
                    list.add(method)
                }
            }
            if (list.size == 0) {
                logger.warn("未获取到登录方式，使用本地的登录方式")
                return LoginMethod.getLocalLoginMethodList()
            }
            return list
        }

    fun fetchLoginResult() {
        logger.info("----startFetchLoginResult----")

        // Any state other than Logging or LoginFail means no task is waiting for a result, so
        // polling is skipped.
        if (getLoginState().state is LoginState.Logging || getLoginState().state is LoginState.LoginFail) {
        } else {
            logger.info("轮询查询登录结果的时候,没有登录任务.")
            return
        }

        // Stops a second call from launching duplicate jobs, because the flag is set only after
        // both jobs are started.
        if (isFetchingLoginResult) {
            logger.info("----isNowFetchingLoginResult--return----")
            return
        }
        val task = loginTask
        if (task == null) {
            return
        }
        DialogActivity.start(ASDKManager.app,null)
        // Old fetch and timeout jobs are cancelled before new ones are assigned, so stale jobs
        // cannot keep running alongside the new pair.
        task.cancelJobs()

        // 启动查询结果的抓取任务
        task.fetchJob = CoroutineScope(Dispatchers.IO).launch {
            LoginResultFetcher(task)()
        }
        task.logger.info("start time out listener.")
        // 设置超时等待任务
        task.timeOutJob = CoroutineScope(Dispatchers.IO).launch {
            TimeoutWaiter(task)()
        }
        isFetchingLoginResult = true
    }

    var isFetchingLoginResult: Boolean = false

    var loginTask: LoginTask? = null

    /**
     * LinkedHashMap keeps entries in insertion order.
     */
    val loginCache: LinkedHashMap<String, LoginMethod> = LinkedHashMap<String, LoginMethod>()

    /**
     * Runs once, when the object is first accessed, so the foreground listener is registered a
     * single time.
     */
    init {
        ASDKAppLifecycleManager.addForegroundListener(LoginStatusListener())
    }


    //华为登录回调处理
    @JvmStatic
    internal suspend fun onAuthAccountResult(
        loginActivity: LoginActivity,
        account: AuthAccount,
        loginId: String,
        loginListener: LoginListener
    ) {
        logger.info("display name:" + account.displayName)
        logger.info("photo uri string:" + account.avatarUriString)
        logger.info("photo uri:" + account.avatarUri)
        logger.info("email:" + account.email)
        logger.info("openid:" + account.openId)
        logger.info("unionid:" + account.unionId)
        logger.info("getCountryCode:" + account.countryCode)
        logger.info("getServiceCountryCode:" + account.serviceCountryCode)
        logger.info("getGender:" + account.gender)
        logger.info("carrierId:" + account.carrierId)

        //获取登录结果
        var loginResult: LoginRsp? = null
        var exception: Throwable? = null
        try {
            //华为登陆成功，开始登陆服务器获取token
            val loginReq =
                LoginReq(
                    account.openId,
                    account.authorizationCode,
                    3,
                    ""
                )
            // A failed network call or a thrown error lands in exception and is reported below as
            // a failure with the original Throwable.
            loginResult = ASDKManager.service.login(loginReq)
        } catch (t: Throwable) {
            exception = t
            logger.debug("loginResult: fetch error, reason: " + t.message)
        }
        logger.debug("loginResult_final : $loginResult")
        // Copying into vals lets the null checks below smart-cast.
        val t = exception
        val rsp = loginResult
        val user = rsp?.user
        // Each outcome finishes loginActivity and calls the listener exactly once on the Main
        // dispatcher, then returns.
        if (t != null) {
            CoroutineScope(Dispatchers.Main).launch {
                // 更新 UI 或处理其他逻辑
                loginActivity.finish()
                //登录失败
                loginListener.onFailed(loginId, t)
            }
            return
        }
        if (rsp == null) {
            CoroutineScope(Dispatchers.Main).launch {
                // 更新 UI 或处理其他逻辑
                loginActivity.finish()
                //登录失败
                loginListener.onFailed(loginId, Throwable("loginResult is null"))
            }
            return
        }
        // Success needs both retcode 0 and a non-null user. For example, retcode 0 with no user
        // still fails with "loginResult.user:is empty".
        if (rsp.retcode == 0) {
            if (user == null) {
                CoroutineScope(Dispatchers.Main).launch {
                    // 更新 UI 或处理其他逻辑
                    loginActivity.finish()
                    //登录失败
                    loginListener.onFailed(loginId, Throwable("loginResult.user:is empty"))
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    // 更新 UI 或处理其他逻辑
                    loginActivity.finish()
                    //登录成功
                    loginListener.onSucceed(
                        loginId,
                        LoginUserInfo(
                            user.openId,
                            rsp.token,
                            account.unionId,
                            user.name,
                            user.logo,
                            user.email,
                            user.phone
                        )
                    )
                }
            }
        } else {
            // A non-zero retcode is passed on with the server's errmsg in the failure message.
            CoroutineScope(Dispatchers.Main).launch {
                // 更新 UI 或处理其他逻辑
                loginActivity.finish()
                //登录失败
                loginListener.onFailed(
                    loginId,
                    Throwable("loginResult.retcode:" + rsp.retcode + ", msg:" + rsp.errmsg)
                )
            }
        }
    }

}
