/*
 * Runs an Android payment and login SDK as a singleton. init stores the config, builds the
 * purchase database and reporting libraries, then starts initJob, an IO coroutine running
 * sdkInitCoroutine, while fetchAndCreatePayChannel loads and creates the payment channel objects.
 * Purchase calls wait for that job through runAfterInit, pick a channel, create a server order,
 * hand payment to the channel and save the result with status 1 or 2. Status-1 purchases go
 * through verifyPurchase and then confirm; the others are confirmed and polled with
 * pollOrderStatus. Fields such as channelManager, userId, deviceInfo, pendingOrderId and the
 * payment flags are shared between these coroutines and the main thread.
 */
package com.renrinex.android.asdk.core

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import androidx.room.Room
import com.tencent.feedback.eup.CrashReport
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner
import com.tencent.tddiag.TDDiag
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.ChannelConfig
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.base.NoAvailablePaymentChannelException
import com.renrinex.android.asdk.base.OrderAlreadyExistException
import com.renrinex.android.asdk.base.OrderCreateFailedException
import com.renrinex.android.asdk.base.OrderNotFoundException
import com.renrinex.android.asdk.base.PayChannelCreateFailed
import com.renrinex.android.asdk.base.PayChannelsNotFoundException
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.channel.jalnotro.JalnotroChannel
import com.renrinex.android.asdk.channel.huawei.HuaweiChannel
import com.renrinex.android.asdk.channel.mi.MiGlobalPayChannel
import com.renrinex.android.asdk.channel.rustore.RustoreChannel
import com.renrinex.android.asdk.channel.web.WebChannel
import com.renrinex.android.asdk.core.activity.RustoreNotInstallAlertDialogActivity
import com.renrinex.android.asdk.core.client.ClientUtils
import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.database.SDKDatabase
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.log.LoggedCallBack
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LogContentProvider
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginManager
import com.renrinex.android.asdk.core.login.LoginReporter
import com.renrinex.android.asdk.core.manager.ASDKAppLifecycleManager
import com.renrinex.android.asdk.core.manager.AppContextHolder
import com.renrinex.android.asdk.core.net.entity.CreateOrderReq
import com.renrinex.android.asdk.core.net.entity.CreateOrderRsp
import com.renrinex.android.asdk.core.net.entity.DeviceInfo
import com.renrinex.android.asdk.core.net.entity.GetPayListReq
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import com.renrinex.android.asdk.core.net.entity.OrderInfo
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import com.renrinex.android.asdk.core.net.entity.Product
import com.renrinex.android.asdk.core.net.entity.QueryOrderReq
import com.renrinex.android.asdk.core.net.entity.VerifyReq
import com.renrinex.android.asdk.core.net.entity.string
import com.renrinex.android.asdk.core.net.service.ASDKService
import com.renrinex.android.asdk.core.rainbow.ConfigMapCallback
import com.renrinex.android.asdk.core.rainbow.ReportBeaconConfig
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.core.report.PaymentReporter
import com.renrinex.android.asdk.core.report.ReportErrorUtils.fillErrorInfo
import com.renrinex.android.asdk.core.report.beacon.BeaconReporter
import com.renrinex.android.asdk.core.report.datong.ReportEventSender
import com.renrinex.android.asdk.core.report.datong.DatongReport
import com.renrinex.android.asdk.core.report.datong.DatongReporter
import com.renrinex.android.asdk.core.report.datong.NetworkChangeReceiver
import com.renrinex.android.asdk.core.thread.HandlerHolder
import com.renrinex.android.asdk.core.utils.DeviceInfoUtils
import com.renrinex.android.asdk.core.utils.ChannelHolder
import com.renrinex.android.asdk.core.utils.CoroutineErrorHandler
import com.renrinex.android.asdk.core.utils.SystemInfo
import com.renrinex.android.asdk.core.report.beacon.DeviceIdHolder
import com.renrinex.android.asdk.core.utils.ExampleAppDetector
import com.renrinex.android.asdk.core.utils.HexUtils
import com.renrinex.android.asdk.core.utils.JsonMapParser
import com.renrinex.android.asdk.core.utils.NetworkUtils
import com.renrinex.android.asdk.core.utils.ProductHolder
import com.renrinex.android.asdk.core.utils.RetryMode
import com.renrinex.android.asdk.core.utils.PrefsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.security.MessageDigest
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.startCoroutine
import kotlin.random.Random

/**
 * ASDK 管理器
 * 实现 ASDKPublic 接口，供外部调用
 */
object ASDKManager : ASDKPublic {
    internal val log: Logger = LoggerFactory.getLogger("ASDKManagerLog | MiGlobalPayChannel")

    const val CALLBACK_SCHEME = "asdkcallback"

    /** 提交 verify 失败后的重试间隔，单位为ms */
    private val verifyRetryIntervals = arrayOf(500, 1000, 1000)

    /** 查询订单状态的默认间隔，单位为ms */
    private val defaultOrderStatusIntervals = arrayOf(
        1000, 1000, 1000, 1000, 2000, 2500, 3000, 5000,
        10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000,
        10000
    )

    /**
     * Filled from LogContentProvider.app when the object is first touched, so code that runs
     * before init still has an Application. init later replaces it with the caller's application
     * context. The cast throws ClassCastException if that context is not an Application.
     */
    @JvmField
    internal var app: Application = LogContentProvider.app.applicationContext as Application

    /** 当前用户 ID */
    internal var userId: String = ""

    /** SDK 加载时间，单位为ms */
    internal val startTime = System.currentTimeMillis()

    /**
     * 业务服务
     */
    internal val service: ASDKService by lazy {
        // Built on first access, not when the object loads, so the network client is only created
        // once some request needs it.
        createService(NetCore.createClient(true))
    }

    /**
     * While this stays empty, sign skips NetCore.sign and returns an empty string.
     */
    internal var signKey = ""

    /**查询订单状态的最大次数*/
    var queryOrderStatusMaxTimes = 7

    /**查询订单状态的间隔*/
    var orderStatusQueryIntervals: Array<Int> = defaultOrderStatusIntervals

    /** 检查是否已安装的应用包名 */
    internal val candidatePackages = ArrayList<String>()

    /**
     * Posts VerifyOutflowRetryTask runnables on the main looper, both right away (resubmission)
     * and with a delay (after a failed verify).
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Created on first access. The apply block calls initRemoteConfig, so remote config is loaded
     * and its listeners are registered the first time any code touches channelManager, and at no
     * other point in this object.
     */
    internal val channelManager: ChannelHolder by lazy {
        ChannelHolderFactory().apply {
            ASDKManager.initRemoteConfig()
        }
    }

    /**
     * ProductHolderFactory is passed as the lazy initializer itself, so it is invoked once, on the
     * first read of productHolder.
     */
    internal val productHolder: ProductHolder by lazy(ProductHolderFactory)

    /**
     * 商品缓存
     */
    val products = ConcurrentHashMap<String, Product>()

    /** 当前正在支付的订单 id，补单时跳过 */
    internal var pendingOrderId: String = ""

    /** 初始化参数 */
    internal var config: SDKInitConfig? = null

    /** 是否在登录中 */
    var isLogining = false
        /**
         * Only login sets this: true when the login screen is started, false in either callback of
         * the wrapping listener.
         */
        private set

    /**
     * Set to true only in afterInitContextSuccess, and nothing here sets it back to false.
     */
    internal var initContextSucceeded: Boolean = false
    /**
     * Holds the most recent init failure: database build, null or empty channel list, or a channel
     * that failed to create. A later success does not clear it. createOrderAndPay passes it to the
     * listener when the selected channel has no instance.
     */
    internal var lastInitError: Throwable? = null

    /** 设备信息 */
    internal var deviceInfo: DeviceInfo? = null

    /** 初始化Job, 用于等待初始化 */
    internal var initJob: Job? = null

    /** 是否已经调用过初始化 */
    internal var hasInited: Boolean = false

    /** 初始化时传入的 AppId */
    internal var appIdValue: String? = null

    /** 是否在支付中 */
    private var isPaying = false

    /** 是否启动支付中 */
    var isStartingPay = false

    /** 获取当前 App 的 AppId，必须是初始化之后才能被调用 */
    internal val appId: String
        get() = appIdValue ?: throw ASDKNotInitializedException("init")

    /** 判断是否已经调用过初始化 */
    fun hasInit(): Boolean = hasInited

    /**
     * Returns isPaying, which purchaseProduct sets before its argument checks and which the
     * wrapping listener clears on either outcome.
     */
    fun isisPaying(): Boolean = isPaying

    /**
     * 初始化日志仓库和callBack
     */
    fun initLogger(application: Context, back: LoggedCallBack?) {
        // The factory is initialised before the callback is set, so the callback attaches to a
        // ready log store.
        LoggerFactory.initLogFactory(application)
        LoggerFactory.setLoggedCallBack(back)
    }

    /**
     * Debug mode needs two conditions. config.isDebug must be true, and the APK channel must be
     * null or empty, or the app must be detected as the example app. For example, isDebug = true
     * with channel "store" in a normal app returns false. Before init, config is null and the
     * result is false.
     */
    internal fun isDebug(): Boolean {
        val config = config ?: return false
        if (config.isDebug) {
            val apkChannel: CharSequence? = ClientUtils.getChannel()
            if (apkChannel.isNullOrEmpty() || ExampleAppDetector.isExampleApp()) {
                return true
            }
        }
        return false
    }

    /**
     * 初始化SDK
     */
    @JvmStatic
    fun init(context: Context, config: SDKInitConfig) {
        // 只在主进程中初始化
        var procName: String?
        try {
            // /proc/<pid>/cmdline holds the process name followed by NUL-separated arguments.
            // Trimming every char <= ' ' removes the trailing NUL characters, leaving a name
            // comparable with the package name.
            val reader =
                BufferedReader(FileReader(File("/proc/" + Process.myPid() + "/cmdline")))
            val processName = reader.readLine()
            procName = processName.trim { it <= ' ' }
            reader.close()
        } catch (exception: java.lang.Exception) {
            procName = null
        }
        // Only a known, different name stops init. A secondary process named like
        // "<package>:remote" returns here and leaves hasInited false.
        if (!TextUtils.isEmpty(procName) && procName != context.applicationContext.packageName) {
            return
        }
        // Set before any step below that can throw, so hasInit() reports true even when the
        // provider check ends init with an exception.
        hasInited = true
        app = context.applicationContext as Application
        ASDKManager.config = config
        appIdValue = config.appId
        // appId cannot throw here because appIdValue was just assigned from config.
        DatongReport.putPublicParam("app_id", appId)

        // Uses the config stored two lines above; the logger must be ready before the first
        // log.info call.
        initLogger(app, ASDKManager.config!!.logCallback)
        log.info("begin in asdk , isDebug: ${isDebug()}")

        // A null callback marks the first run, so initContext also runs the one-time crash,
        // diagnosis, hook and report setup.
        initContext(null)
        var hasLogContentProvider = false
        // Looks for LogContentProvider among the app's declared providers. If the package lookup
        // fails, the trace is printed and the provider counts as missing.
        try {
            val providers =
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_PROVIDERS
                ).providers
            if (providers != null) {
                for (provider in providers) {
                    if ("com.renrinex.android.asdk.core.login.LogContentProvider" == provider.name) {
                        hasLogContentProvider = true
                        break
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        log.info("-version-1.0.13,ApkChannel:${ClientUtils.getChannel()}")
        if (!hasLogContentProvider) {
            log.info("com.renrinex.android.asdk.core.login.LogContentProvider 未在AndroidManifest中注册")
            PaymentReporter.reportAsdkInitResult(Throwable("ASDK LogContentProvider not found"))
            // The init job was already started by initContext above, so background init keeps
            // running even though init throws to the caller.
            throw RuntimeException("ASDK LogContentProvider not found")
        } else {
            log.info("com.renrinex.android.asdk.core.login.LogContentProvider 已在AndroidManifest中注册")
        }
    }

    /** 初始化数据库并异步拉取支付渠道 */
    internal fun initContext(callback: ((Boolean) -> Unit)?) {
        log.info(
            "begin init detected result, is retry: ${callback != null}, lately type: " +
                    "${lastInitError?.javaClass?.name} reason: ${lastInitError?.message} "
        )
        // Without a config there is nothing to init. Retries get false, and the first call (no
        // callback) just returns.
        if (config == null) {
            callback?.invoke(false)
            return
        }
        try {
            // Builds the Room database "purchase.db" and stores it in PurchaseStore.database. The
            // later DAO users call require(database != null), which throws
            // IllegalArgumentException if this step failed.
            PurchaseStore.database =
                Room.databaseBuilder(app, SDKDatabase::class.java, "purchase.db").build()
        } catch (e: Throwable) {
            e.printStackTrace()
            lastInitError = e
            PaymentReporter.reportAsdkInitResult(e)
            callback?.invoke(false)
            return
        }
        AppContextHolder.packageName = app.packageName
        AppContextHolder.versionCode = DeviceInfoUtils.packageInfo.versionCode.toString()
        AppContextHolder.application = app.applicationContext as Application
        // Registers the lifecycle manager each time initContext runs, including retries.
        ASDKAppLifecycleManager.register(app)
        // The start-up parts run once: init passes no callback, its retries do.
        if (callback == null) {
            CrashReport.init(app, CrashHandleListenerImpl(), UploadLogListener())
            TDDiag.init(app, DiagnoseLoggerAdapter())
            WebViewHook.hookWebViewFactory()
            try {
                // A failing instrumentation proxy is only logged, so init continues without it.
                InstrumentationHook.installInstrumentationProxy()
            } catch (e: Exception) {
                log.warn("install instrumentation proxy failed", e)
            }
            initReport(app)
        }
        // Captured as a non-null local so the coroutine keeps using this config even if the field
        // changes later.
        val initConfig = config!!
        log.info("begin doInitContext")
        // Each call replaces initJob, so runAfterInit waits on the most recently started init
        // coroutine.
        initJob = CoroutineScope(Dispatchers.IO).launch {
            sdkInitCoroutine(callback, initConfig)
        }
    }

    /**
     * Marks init as succeeded and starts two independent IO jobs. One confirms stored purchases
     * still needing confirmation, in RetryMode.Retry. The other resubmits status-1 purchases for
     * verification.
     */
    internal fun afterInitContextSuccess(config: SDKInitConfig) {
        initContextSucceeded = true
        log.info("processNeedConfirmPurchases")
        CoroutineScope(Dispatchers.IO).launch {
            val database = PurchaseStore.database
            require(database != null)
            val purchases = database.purchaseDao().listPurchasesNeedConfirm().map { it.toPurchase() }
            // confirm suspends until the channel's listener resumes it, so purchases are confirmed
            // one after another rather than in parallel.
            for (purchase in purchases) {
                confirm(purchase, RetryMode.Retry)
            }
        }
        resubmitNeedVerifyPurchases()
    }

    /**
     * Same loop as in afterInitContextSuccess, but the caller chooses the RetryMode written to
     * logs and reports.
     */
    internal fun confirmAllPurchases(type: RetryMode) {
        log.info("${type.name} confirmAllPurchases call.")
        CoroutineScope(Dispatchers.IO).launch {
            val database = PurchaseStore.database
            require(database != null)
            val purchases = database.purchaseDao().listPurchasesNeedConfirm().map { it.toPurchase() }
            for (purchase in purchases) {
                confirm(purchase, type)
            }
        }
    }

    /**
     * Status 1 is the value createOrderAndPay and tryRecoverPurchases store for purchases still
     * waiting for server verification. Each one becomes a VerifyOutflowRetryTask on the main
     * handler, which makes a single verify attempt. The returned Job lets callers wait for or
     * cancel the database scan.
     */
    internal fun resubmitNeedVerifyPurchases(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            val database = PurchaseStore.database
            require(database != null)
            for (entity in database.purchaseDao().listPurchasesWithStatus(1)) {
                mainHandler.post(VerifyOutflowRetryTask(entity.toPurchase()))
            }
        }
    }

    /** 拉取支付渠道列表（最多 4 次），筛选后创建渠道实例 */
    internal suspend fun fetchAndCreatePayChannel(
        config: SDKInitConfig,
        callback: ((Boolean) -> Unit)?
    ) {
        var payList: List<PayChannelInfo>? = null
        // Up to four requests. A response with non-null channels stops the loop. A null list or an
        // exception waits 500 ms, including after the fourth attempt, so a fully failing fetch
        // spends 2 s in delays on top of request time.
        for (i in 0 until 4) {
            try {
                val rsp = getPayList()
                payList = rsp.channels
                PaymentReporter.reportGetPayChannelList(rsp, null)
                if (payList != null) {
                    break
                }
                delay(500L)
            } catch (e: Throwable) {
                PaymentReporter.reportGetPayChannelList(null, e)
                logError("getPayList error", e)
                delay(500L)
            }
        }
        // A missing list and an empty list are recorded as different errors. Both report false to
        // a retry callback and create no channels.
        if (payList == null) {
            log.info("get getPayList null")
            lastInitError = PayChannelCreateFailed(-1L)
            callback?.invoke(false)
            return
        }
        if (payList.isEmpty()) {
            log.info("get getPayList empty")
            lastInitError = NoAvailablePaymentChannelException
            callback?.invoke(false)
            return
        }
        log.info("get getPayList size ${payList.size}")

        // 商店渠道优先：RuStore > JalnoTro > Huawei > Mi，都没有时使用 Web 渠道
        val manager = channelManager
        manager.logger.info("origin channel list size: ${payList.size}, detail: ${payList.map { it.string() }}")
        // The kept list is rebuilt on every fetch, so a retried init replaces the channels from
        // the previous attempt.
        manager.channels.clear()
        // Store channels are checked in fixed order, and the first class name with any match wins.
        // For example, [Web#1, Huawei#5, Web#2] keeps only what selectFirstChannel returns from
        // [Huawei#5]. Only when no store class appears are all WebChannel entries kept and
        // autoSelect set to false, so the user picks among them at purchase time.
        val rustoreChannels = payList.filter { it.className == RustoreChannel::class.java.name }
        val filteredChannels: List<PayChannelInfo> = if (rustoreChannels.isNotEmpty()) {
            manager.run { rustoreChannels.selectFirstChannel() }
        } else {
            val jalnotroChannels = payList.filter { it.className == JalnotroChannel::class.java.name }
            if (jalnotroChannels.isNotEmpty()) {
                manager.run { jalnotroChannels.selectFirstChannel() }
            } else {
                val huaweiChannels = payList.filter { it.className == HuaweiChannel::class.java.name }
                if (huaweiChannels.isNotEmpty()) {
                    manager.run { huaweiChannels.selectFirstChannel() }
                } else {
                    val miChannels = payList.filter { it.className == MiGlobalPayChannel::class.java.name }
                    if (miChannels.isNotEmpty()) {
                        manager.run { miChannels.selectFirstChannel() }
                    } else {
                        manager.autoSelect = false
                        payList.filter { it.className == WebChannel::class.java.name }
                    }
                }
            }
        }
        manager.logger.info("isRuStoreOrJalnoTroChannel: ${manager.autoSelect}")
        manager.logger.info(
            "filter channel list size: ${filteredChannels.size}, detail: ${filteredChannels.map { it.string() }}"
        )
        manager.channels.addAll(filteredChannels)

        // Each kept entry is instantiated by reflection through its no-argument constructor and
        // cast to PaymentChannel. A failure in one entry is reported and stored in lastInitError,
        // and the loop moves on to the next entry.
        for (info in channelManager.channels) {
            val className = info.className
            try {
                val channel = Class.forName(className.trim()).newInstance() as PaymentChannel
                log.info(
                    "begin init channel, ${info.className}, id: ${info.id}, name: ${info.name}," +
                            "params: ${info.initParams}"
                )
                // Missing initParams become an empty map, so a channel's init always receives a
                // non-null parameter map.
                channel.init(info.id, app, ChannelConfig(config.isDebug, info.initParams ?: emptyMap()))
                channelManager.createdChannels[info.id] = channel
                log.info("begin init success")
                PaymentReporter.reportChannelInitResult(info.className, info.id.toString(), null)
            } catch (e: Throwable) {
                PaymentReporter.reportChannelInitResult(info.className, info.id.toString(), e)
                log.error("create pay channel(id=${info.id}, className=${info.className}) failed. $e", e)
                lastInitError = PayChannelCreateFailed(info.id)
            }
        }
        // Retries succeed if at least one channel instance exists in createdChannels.
        callback?.invoke(channelManager.createdChannels.isNotEmpty())
    }

    private suspend fun getPayList(): GetPayListRsp {
        // Reading appId throws ASDKNotInitializedException if init has not set appIdValue.
        val appId = appId
        val timestamp = System.currentTimeMillis()
        val userId = userId
        val apkChannel = ClientUtils.getChannel()
        val device = deviceInfo ?: DeviceInfo.EMPTY
        // getPackageInfo throws NameNotFoundException for absent packages, so only candidates
        // installed on the device are sent to the server.
        val installedPackages = candidatePackages.filter {
            try {
                app.packageManager.getPackageInfo(it, 0)
                true
            } catch (e: Throwable) {
                false
            }
        }
        return service.getPayList(GetPayListReq(appId, timestamp, userId, apkChannel, device, installedPackages))
    }

    /** 等待初始化任务结束后再执行 [block] */
    internal suspend fun <T> runAfterInit(block: suspend () -> T): T {
        // With no init job, block runs at once in the caller's coroutine. Otherwise the caller
        // suspends until the job completes normally, fails or is cancelled. block is then started
        // with the caller's continuation, so its result or exception is what the caller receives.
        // Its first segment runs on the thread that completes the job.
        val job = initJob ?: return block()
        return suspendCancellableCoroutine { continuation ->
            job.invokeOnCompletion {
                block.startCoroutine(continuation)
            }
        }
    }

    /**
     * Builds a new Purchase that takes productId and userId from the server's OrderInfo and the
     * channel id from the argument. Order id, token, channel order id, status, extra data and
     * create time come from the local purchase.
     */
    internal fun fillPurchaseByOrderInfo(purchase: Purchase, info: OrderInfo, channelId: Long): Purchase {
        return Purchase(
            purchase.orderId, info.productId, info.userId, "", purchase.token, channelId,
            purchase.channelOrderId, purchase.status,
            channelExtraData = purchase.channelExtraData,
            createTime = purchase.createTime
        )
    }

    internal fun getChannelInfoById(id: Long): PayChannelInfo? {
        // Searches only the filtered channel list, so an id dropped by fetchAndCreatePayChannel
        // returns null.
        return channelManager.channels.firstOrNull { it.id == id }
    }

    internal fun logError(message: String, e: Throwable? = null) {
        log.error(message, e)
    }

    /**
     * The id list is sorted before being turned into text, so ["b", "a"] is reported as "[a, b]"
     * whatever order the caller used.
     */
    internal fun reportSuccess(orderId: String, productId: String, productIds: List<String>) {
        PaymentReporter.reportPurchaseResult(
            orderId, productId, channelManager.getSelectedChannelId(), null, productIds.sorted().toString()
        )
    }

    internal fun reportPurchaseFailed(orderId: String, productId: String, e: Throwable) {
        PaymentReporter.reportPurchaseResult(orderId, productId, channelManager.getSelectedChannelId(), e)
    }

    internal fun showRuStoreNotInstalledDialog(context: Context) {
        // An Activity can host the dialog directly. Other contexts start a dedicated activity and
        // need FLAG_ACTIVITY_NEW_TASK to do so.
        if (context is Activity) {
            showRustoreNotInstallDialog(context)
        } else {
            val intent = Intent(context, RustoreNotInstallAlertDialogActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun login(context: Context, loginListener: LoginListener) {
        val qimei = DeviceIdHolder.getInstance().qimei36Version
        val time = System.currentTimeMillis().toString()
        // The random UUID and the time make each login attempt's input distinct even for the same
        // device id.
        val raw = qimei + UUID.randomUUID().toString() + time

        // loginId 为 SHA-1 十六进制串，失败时使用时间戳加随机数
        val digest: MessageDigest? = try {
            // The SHA-1 MessageDigest is cached in HexUtils.digest after the first lookup. If the
            // algorithm is unavailable, digest stays null and the fallback id is used.
            if (HexUtils.digest == null) {
                HexUtils.digest = try {
                    MessageDigest.getInstance("SHA-1")
                } catch (e: Exception) {
                    null
                }
            }
            HexUtils.digest
        } catch (e: Exception) {
            null
        }
        val bytes = raw.toByteArray()
        var hashed: String? = null
        if (digest != null) {
            val hash = digest.digest(bytes)
            val chars = CharArray(hash.size * 2)
            // Each hash byte becomes two characters from HEX_DIGITS, high nibble first. Byte 0x3A
            // (58) gives indexes 58 ushr 4 = 3 and 58 and 0xf = 10. The 20-byte SHA-1 result
            // becomes a 40-character id.
            for (i in hash.indices) {
                val b = hash[i].toInt()
                chars[i * 2] = HexUtils.HEX_DIGITS[(b and 0xff) ushr 4]
                chars[i * 2 + 1] = HexUtils.HEX_DIGITS[b and 0xf]
            }
            hashed = String(chars)
        }
        // The fallback joins the current millis with a random number from 0 to 9999, for example
        // 1700000000000 and 42 give "170000000000042".
        val loginId = hashed ?: ("" + System.currentTimeMillis() + Random.nextInt(10000))

        isLogining = true
        // The wrapper clears isLogining and reports the result whichever callback fires. onFailed
        // forwards to the caller before logging, while onSucceed logs first.
        val listener = object : LoginListener {
            override fun onFailed(loginId: String, error: Throwable) {
                loginListener.onFailed(loginId, error)
                log.info("log failed,loginId:$loginId,error:${error.message}")
                reportLoginResult(loginId, error, null)
                isLogining = false
            }

            override fun onSucceed(loginId: String, userInfo: LoginUserInfo) {
                log.info("log onSucceed,loginId:$loginId,userInfo:${userInfo.openId}")
                loginListener.onSucceed(loginId, userInfo)
                reportLoginResult(loginId, null, userInfo)
                isLogining = false
            }
        }
        // The listener lives in a static field on LoginActivity, so a second login call replaces
        // the first call's listener.
        LoginActivity.loginListener = listener
        val intent = Intent(context, LoginActivity::class.java)
        intent.putExtra("login_id", loginId)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)

        val params = LinkedHashMap<String, Any>()
        params["package_name"] = app.packageName
        params["login_id"] = loginId
        params["login_method_num"] = LoginManager.getAvailableLoginMethods().size
        // An empty method list is reported as "". Otherwise the method ids are reported in list
        // form, such as "[a, b]".
        params["login_methods"] = if (LoginManager.getAvailableLoginMethods().size == 0) {
            ""
        } else {
            LoginManager.getAvailableLoginMethods().map { it.method_id }.toString()
        }
        LoginReporter.reportEvent("start_login", params)
    }

    fun reportLoginResult(loginId: String, e: Throwable? = null, info: LoginUserInfo?) {
        val openId = info?.openId ?: ""
        // fillErrorInfo adds the error fields for a failure. On success e is null and the openId
        // from info fills login_user_id.
        val params = LinkedHashMap<String, Any>().fillErrorInfo(e)
        params["package_name"] = app.packageName
        params["game_account"] = getUserid()
        params["login_id"] = loginId
        // Looks up the method recorded for this loginId in LoginManager.loginCache. An unknown id
        // reports an empty method name.
        val method = LoginManager.loginCache[loginId]
        params["login_method_name"] = method?.method_id ?: ""
        params["login_user_id"] = openId
        LoginReporter.reportEvent("login_result", params)
    }

    @JvmStatic
    fun getProducts(listener: ValueGetListener<List<Product>>) {
        getProducts(emptyList(), listener)
    }

    /** 获取指定商品的商品配置信息 */
    @JvmStatic
    fun getProducts(ids: List<String>, listener: ValueGetListener<List<Product>>) {
        // The call returns at once. The products request runs in an IO coroutine after the init
        // job, through GetProductsRetryAction invoked as a function.
        CoroutineScope(Dispatchers.IO).launch {
            runAfterInit { GetProductsRetryAction(ids, listener)() }
        }
    }

    internal suspend fun getProductsAfterInitSuccess(
        ids: List<String>?,
        listener: ValueGetListener<List<Product>>?
    ) {
        // A null id list or listener ends the call without notifying anyone.
        if (ids == null || listener == null) return
        // In auto-select mode a missing selected channel fails fast on the main thread without
        // calling the server.
        if (channelManager.autoSelect && channelManager.selectedChannel == null) {
            withContext(Dispatchers.Main) {
                notifyNoChannelFailure(listener)
            }
            return
        }
        try {
            // With no selected channel the request uses channel id 0. Each returned product
            // overwrites any cached entry with the same key in products.
            val rsp = service.getProducts(GetProductReq(ids, channelManager.selectedChannel?.id ?: 0L))
            rsp.products?.forEach { (key, value) ->
                products[key] = value
            }
            PaymentReporter.reportGetProducts(ids, rsp, null)
            withContext(Dispatchers.Main) {
                notifyProductsSucceeded(rsp, listener)
            }
        } catch (e: Throwable) {
            // The listener is notified on the main thread before the failure is reported.
            withContext(Dispatchers.Main) {
                FailureNotifyLambda(listener, e)()
            }
            PaymentReporter.reportGetProducts(ids, null, e)
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun purchaseProduct(
        context: Context,
        orderId: String,
        productId: String,
        listener: PublicPurchaseListener
    ) {
        purchaseProduct(context, orderId, productId, LinkedHashMap(), listener)
    }

    @JvmStatic
    fun purchaseProduct(
        context: Context,
        orderId: String,
        productId: String,
        extInfo: Map<String, String>,
        listener: PublicPurchaseListener
    ) {
        // Wraps the caller's listener to clear isPaying on either outcome. On success, outside
        // auto-select mode, it also clears the selected channel so the next Web purchase does not
        // reuse this choice.
        val cusListener = object : PublicPurchaseListener {
            override fun onFailed(error: Throwable) {
                listener.onFailed(error)
                log.info("支付失败: ${error.message}")
                isPaying = false
            }

            override fun onSucceed(orderId: String) {
                listener.onSucceed(orderId)
                log.info("支付成功, orderId: $orderId")
                val manager = channelManager
                if (manager.autoSelect) {
                    manager.logger.info("is RS or AB not need clean")
                } else {
                    manager.selectedChannel = null
                }
                isPaying = false
            }
        }
        // Set before the argument checks. The failure paths below clear it again through
        // cusListener.onFailed.
        isPaying = true
        log.info("start purchaseProduct orderId:$orderId, productId:$productId.")
        val params = LinkedHashMap<String, Any>()
        params["order_id"] = orderId
        params["product_id"] = productId
        // Reports whatever channel is selected at this moment, which may be left over from an
        // earlier purchase.
        params["pay_channel_id"] = channelManager.getSelectedChannelId()
        DatongReport.reportEventAsync("purchase_start", params)
        // Both empty-argument checks fail synchronously on the calling thread, before any dialog
        // or coroutine is started.
        if (orderId.isEmpty()) {
            val e = IllegalArgumentException("orderId is empty")
            cusListener.onFailed(e)
            reportPurchaseFailed(orderId, productId, e)
            log.warn("orderId is empty.")
            return
        }
        if (productId.isEmpty()) {
            val e = IllegalArgumentException("productId is empty")
            cusListener.onFailed(e)
            reportPurchaseFailed(orderId, productId, e)
            log.warn("productId is empty.")
            return
        }
        log.info("launch DialogActivity.")
        // The dialog is shown before the background work starts. The completion handler below
        // dismisses it if the coroutine ends with an exception.
        DialogActivity.start(context, null)
        isStartingPay = true
        LogUtil.logger.info("---start---pay-----purchaseProductAfterInitSuccess---$isStartingPay")
        // invokeOnCompletion receives a non-null cause only when the coroutine fails or is
        // cancelled. Errors handled inside the flow, which reach the listener directly, do not get
        // here. The handler then posts failure handling to the main thread.
        CoroutineScope(Dispatchers.IO + CoroutineErrorHandler).launch {
            // tryRecoverPurchases skips this order id while it is set, so recovery does not race
            // the purchase in progress.
            pendingOrderId = orderId
            // extInfo is sent as one JSON object string. For example, {a=1} becomes {"a":"1"}.
            val extInfoStr = JsonMapParser.json.encodeToString(
                MapSerializer(String.serializer(), String.serializer()),
                extInfo
            )
            log.info("extInfoStr: $extInfoStr")
            val purchaseListener = PurchaseProductListener(cusListener, productId, context, orderId)
            purchaseProductInternal(context, orderId, productId, userId, extInfoStr, purchaseListener)
        }.invokeOnCompletion { e ->
            if (e != null) {
                HandlerHolder.getMainHandler().post {
                    log.warn("purchase error fail.", e)
                    cusListener.onFailed(e)
                    pendingOrderId = ""
                    DialogActivity.dismiss()
                    reportPurchaseFailed(orderId, productId, e)
                }
            }
        }
    }

    private suspend fun purchaseProductInternal(
        context: Context,
        orderId: String,
        productId: String,
        userId: String?,
        extInfo: String,
        listener: PublicPurchaseListener
    ) {
        // A null userId becomes an empty string before the call runs after init.
        runAfterInit {
            purchaseAfterInit(listener, orderId, productId, userId ?: "", context, extInfo)
        }
    }

    internal suspend fun purchaseProductAfterInitSuccess(
        listener: PublicPurchaseListener,
        orderId: String,
        productId: String,
        userId: String?,
        context: Context,
        extInfo: String
    ) {
        // Stored purchases still needing confirmation are confirmed one at a time before the new
        // order starts, so this purchase waits for those channel callbacks.
        val database = PurchaseStore.database
        require(database != null)
        val needConfirmPurchases = database.purchaseDao().listPurchasesNeedConfirm().map { it.toPurchase() }
        for (purchase in needConfirmPurchases) {
            confirm(purchase, RetryMode.Retry)
        }
        log.info("purchaseProductInternalAfterInitSuccess, orderId:$orderId, productId$productId")
        // Auto-select mode keeps the channel already chosen. A single Web channel is selected
        // without asking. With several Web channels, a product missing for the selected channel
        // falls back to index 0. Otherwise the user picks: choosing the second of three gives
        // index 1, and closing without a choice gives -1 and a canceled result.
        if (channelManager.autoSelect) {
            createOrderAndPay(listener, orderId, productId, userId, context, extInfo)
            return
        }
        if (channelManager.channels.size == 1) {
            channelManager.selectChannel(0)
            createOrderAndPay(listener, orderId, productId, userId, context, extInfo)
            return
        }
        val product = productHolder.getProduct(productId, channelManager.selectedChannel?.id ?: 0L)
        if (product == null) {
            log.info("fetch result have no product: $productId")
            channelManager.selectChannel(0)
            createOrderAndPay(listener, orderId, productId, userId, context, extInfo)
            return
        }
        val index = showWebPayExactChannelDialog(context, product)
        log.info("select $index by Web channel, select dialog.")
        if (index != -1) {
            channelManager.selectChannel(index)
            createOrderAndPay(listener, orderId, productId, userId, context, extInfo)
            return
        }
        logError("No Available Payment Channel")
        withContext(Dispatchers.Main) {
            notifyPaymentCanceled(listener, orderId)
        }
    }

    /** 弹出渠道选择页，返回选中渠道的下标，未选择时为 -1 */
    private suspend fun showWebPayExactChannelDialog(context: Context, product: Product): Int {
        // Suspends until ChannelSelectActivity reports through the static resultCallback.
        // ChannelIndexResumer resumes this coroutine with the chosen index. The product and the
        // channel list travel to the activity as JSON strings in the intent.
        val payChannelInfos = channelManager.channels
        return suspendCancellableCoroutine { continuation ->
            ChannelSelectActivity.resultCallback = ChannelSelectFinishCallback(payChannelInfos, ChannelIndexResumer(continuation))
            // shouldFinish is reset to false before each launch.
            ChannelSelectActivity.shouldFinish = false
            val intent = Intent(context, ChannelSelectActivity::class.java)
            val json = JsonMapParser.json
            intent.putExtra("key_product", json.encodeToString(Product.serializer(), product))
            intent.putExtra(
                "key_channels",
                json.encodeToString(ListSerializer(PayChannelInfo.serializer()), payChannelInfos)
            )
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private suspend fun createOrderAndPay(
        listener: PublicPurchaseListener,
        orderId: String,
        productId: String,
        userId: String?,
        context: Context,
        extInfo: String
    ) {
        // The selected channel info and its created instance are checked separately. A missing
        // instance reports the recorded init error if there is one.
        val channelId = channelManager.selectedChannel?.id
        if (channelId == null) {
            log.error("No Available Payment Channel", null)
            withContext(Dispatchers.Main) {
                listener.onFailed(NoAvailablePaymentChannelException)
            }
            return
        }
        val channel = channelManager.getChannel(channelId)
        log.info("Payment channel is $channelId")
        if (channel == null) {
            log.warn("Payment channel not found, channelId=${channelManager.selectedChannel?.id}")
            withContext(Dispatchers.Main) {
                listener.onFailed(lastInitError ?: NoAvailablePaymentChannelException)
            }
            return
        }
        val rsp: CreateOrderRsp
        try {
            // appId throws if init never set it, and missing device info is sent as
            // DeviceInfo.EMPTY.
            rsp = service.createOrder(
                CreateOrderReq(
                    appId, System.currentTimeMillis(), userId ?: "", "", orderId, "",
                    productId, "", "", deviceInfo ?: DeviceInfo.EMPTY, channelId, extInfo,
                    ClientUtils.getChannel()
                )
            )
        } catch (e: Throwable) {
            logError("Create order failed. orderId=$orderId, prodId=$productId, channelId=$channelId", e)
            // Server retcode 20001 becomes OrderAlreadyExistException and 20002 becomes
            // ProductNotFoundException. Any other network or local error is wrapped in
            // OrderCreateFailedException with the original cause.
            var error: Throwable = OrderCreateFailedException(orderId, e)
            if (e is ASDKNetworkException) {
                if (e.retcode == 20001) {
                    error = OrderAlreadyExistException(orderId)
                } else if (e.retcode == 20002) {
                    error = ProductNotFoundException(productId)
                }
            }
            withContext(Dispatchers.Main) {
                listener.onFailed(error)
            }
            PaymentReporter.reportCreateOrderResult(orderId, productId, channelManager.getSelectedChannelId(), e)
            return
        }
        PaymentReporter.reportCreateOrderResult(orderId, productId, channelManager.getSelectedChannelId(), null)
        log.info("Create order succeed:$rsp")
        // The server's product id, or an empty string, and the payment URL from the order response
        // are passed to the channel.
        val payment = Payment(channelId, orderId, productId, rsp.prodId ?: "", userId ?: "", "", rsp.payUrl, null)
        log.info("Start pay, payment=$payment")
        val purchase: Purchase?
        try {
            // The coroutine stays suspended until ChannelPurchaseCallback resumes it with a
            // Purchase, a null or an exception.
            purchase = suspendCancellableCoroutine { continuation ->
                isStartingPay = false
                log.info("---start---pay-----已经选择，开始跳转支付---$isStartingPay")
                channel.pay(context, payment, ChannelPurchaseCallback(channelId, productId, orderId, continuation, listener))
            }
        } catch (e: Throwable) {
            log.warn("channel $channelId pay error:${e.javaClass.name}, msg: ${e.message}.")
            PaymentReporter.reportPaymentResult(orderId, productId, channelManager.getSelectedChannelId(), e)
            // Pay errors are delivered to the listener through a main-thread post instead of
            // withContext.
            HandlerHolder.getMainHandler().post { listener.onFailed(e) }
            return
        }
        // A null purchase ends the flow here, with nothing saved and no listener call from this
        // method.
        if (purchase == null) {
            return
        }
        val channelInfo = channelManager.selectedChannel
        // Only a selected channel with verifyStatus 1 skips server verification and saves status
        // 2. Any other value, or no selected channel, saves status 1 and goes through
        // verifyPurchase.
        val needVerify = !(channelInfo != null && channelInfo.verifyStatus == 1)
        val status = if (needVerify) 1 else 2
        try {
            // The purchase is stored before any verify or confirm call, so a crash after this
            // point leaves a row that init can pick up again.
            PurchaseStore.savePurchase(purchase, status)
        } catch (e: Throwable) {
            PaymentReporter.reportPurchaseResult(orderId, productId, channelId.toString(), e)
            withContext(Dispatchers.Main) {
                listener.onFailed(e)
            }
            return
        }
        log.info("start submit. $needVerify")
        if (needVerify) {
            verifyPurchase(purchase, RetryMode.Normal, listener, false)
            return
        }
        // confirm suspends until the channel answers, so status polling only starts after
        // confirmation completes.
        confirm(purchase, RetryMode.Normal)
        pollOrderStatus(purchase, RetryMode.Normal, listener)
    }

    /** 提交支付凭证校验，重试任务只提交一次 */
    internal suspend fun verifyPurchase(
        purchase: Purchase,
        type: RetryMode,
        listener: PublicPurchaseListener,
        isRetryTask: Boolean
    ) {
        val orderId = purchase.orderId
        val productId = purchase.productId
        log.info("${type.name}, submit order token to verify. id=$orderId")
        // A normal flow makes up to three attempts, with waits of 500, 1000 and 1000 ms, or 2500
        // ms in all, the last wait coming after the final failure. A retry task makes one attempt
        // followed by a 500 ms wait. coerceAtMost clamps the index, so any extra attempt would
        // reuse the last interval.
        val maxTimes = if (isRetryTask) 1 else 3
        var verified = false
        var times = 0
        while (times < maxTimes) {
            try {
                service.verify(
                    VerifyReq(orderId, purchase.channelOrderId, purchase.token, purchase.channelExtraData ?: "")
                )
                PaymentReporter.reportVerifyStartResult(
                    orderId, productId, type, channelManager.getSelectedChannelId(), purchase.channelOrderId, null
                )
                verified = true
                // The stored record is updated as verified before confirmation starts.
                PurchaseStore.onPurchaseVerified(purchase)
                // Confirmation runs in its own coroutine so polling and the listener do not wait
                // for the channel's confirm callback. It always uses RetryMode.Normal, even on a
                // retry.
                CoroutineScope(Dispatchers.IO).launch {
                    confirm(purchase, RetryMode.Normal)
                }
                break
            } catch (e: Throwable) {
                logError("${type.name}, Order verify failed.", e)
                PaymentReporter.reportVerifyStartResult(
                    orderId, productId, type, channelManager.getSelectedChannelId(), purchase.channelOrderId, e
                )
                val interval = verifyRetryIntervals[times.coerceAtMost(verifyRetryIntervals.lastIndex)]
                times++
                delay(interval.toLong())
            }
        }
        if (!verified) {
            log.info("order verify failed.")
            withContext(Dispatchers.Main) {
                listener.onFailed(IllegalStateException("order verify failed, orderId=$orderId"))
            }
            // Only normal flows schedule the delayed retry. Retry tasks run with RetryMode.Retry
            // and do not reschedule, so a failed purchase gets one extra attempt here; any further
            // attempt comes from the next init's resubmission.
            if (type == RetryMode.Normal) {
                // 一分钟后再次提交校验
                mainHandler.postDelayed(VerifyOutflowRetryTask(purchase), 60000L)
            }
            return
        }
        log.info("order verify succeed. start query payment status")
        // The remote flag "queryOrderStatus" set to "1" makes a normal flow wait the first polling
        // interval and then poll. Retry flows, or any other flag value, report success as soon as
        // the verify call succeeds.
        if (type == RetryMode.Normal && RainbowConfigUtils.getConfig("queryOrderStatus") == "1") {
            delay(orderStatusQueryIntervals.first().toLong())
            pollOrderStatus(purchase, RetryMode.Normal, listener)
            return
        }
        withContext(Dispatchers.Main) {
            listener.onSucceed(purchase.orderId)
        }
    }

    /** 轮询订单状态，状态 4 为支付成功，状态 3 为支付失败 */
    private suspend fun pollOrderStatus(
        purchase: Purchase,
        type: RetryMode,
        listener: PublicPurchaseListener
    ) {
        val orderId = purchase.orderId
        val productId = purchase.productId
        var times = 0
        // Status 4 reports success and status 3 reports failure. Any other status waits and polls
        // again. With the defaults (7 tries), the waits are 1000, 1000, 1000, 1000, 2000, 2500 and
        // 3000 ms, 11.5 s in all before the timeout failure.
        while (times < queryOrderStatusMaxTimes) {
            log.debug("====pollOrderStatus=====:$orderId")
            val info: OrderInfo
            try {
                info = queryOrderInfo(orderId)
            } catch (e: ASDKNetworkException) {
                logError("order status query failed.", e)
                PaymentReporter.reportVerifyResult(
                    orderId, productId, type, channelManager.getSelectedChannelId(), null, e
                )
                // Indexes past the end of the interval list reuse its last entry, so a remote list
                // of [500, 800] gives 500 ms and then 800 ms for every later try.
                val interval = orderStatusQueryIntervals[times.coerceAtMost(orderStatusQueryIntervals.lastIndex)]
                times++
                delay(interval.toLong())
                continue
            }
            val interval = orderStatusQueryIntervals[times.coerceAtMost(orderStatusQueryIntervals.lastIndex)]
            val message = "query succeed, order.status=${info.status}"
            if (config?.isDebug == true) {
                log.debug(message)
            }
            PaymentReporter.reportVerifyResult(
                orderId, productId, type, channelManager.getSelectedChannelId(), info.status, null
            )
            if (info.status != 4 && info.status != 3) {
                log.info("paying, retry query after ${interval}ms")
                times++
                delay(interval.toLong())
                continue
            }
            if (info.status == 4) {
                withContext(Dispatchers.Main) {
                    listener.onSucceed(purchase.orderId)
                }
            } else {
                withContext(Dispatchers.Main) {
                    listener.onFailed(IllegalStateException("order pay failed, orderId=$orderId"))
                }
            }
            return
        }
        log.info("query order status timeout")
        withContext(Dispatchers.Main) {
            listener.onFailed(IllegalStateException("query order status timeout, orderId=$orderId"))
        }
    }

    internal suspend fun confirm(purchase: Purchase, type: RetryMode) {
        // The method returns only when the continuation is resumed, either at once when no channel
        // instance exists for purchase.channelId or through ConfirmPurchaseListener, which holds
        // the continuation.
        suspendCancellableCoroutine<Unit> { continuation ->
            log.info("${type.name} confirm purchase: ${purchase.orderId}")
            PaymentReporter.reportStartConfirmPurchase(purchase.orderId, purchase.channelId.toString(), null)
            val channel = channelManager.getChannel(purchase.channelId)
            if (channel == null) {
                PaymentReporter.reportSdkConfirmPurchaseResult(purchase, type, PayChannelsNotFoundException(purchase.channelId))
                continuation.resume(Unit)
                log.error("${type.name} channel not found: ${purchase.channelId}")
            } else {
                channel.confirmPurchase(purchase, ConfirmPurchaseListener(purchase, type, continuation))
            }
        }
    }

    internal suspend fun batchQueryOrderInfo(orderIds: List<String>): Map<String, OrderInfo> {
        // Sends all ids in one request. Orders absent from the response are absent from the map,
        // and a repeated orderId keeps the last entry.
        val rsp = service.queryOrder(
            QueryOrderReq(
                orderIds, appId, ClientUtils.getChannel(), System.currentTimeMillis(),
                deviceInfo ?: DeviceInfo.EMPTY
            )
        )
        val map = HashMap<String, OrderInfo>()
        for (info in rsp.info) {
            map[info.orderId] = info
        }
        return map
    }

    internal suspend fun queryOrderInfo(orderId: String): OrderInfo {
        // Turns a missing entry into OrderNotFoundException, so callers get a non-null OrderInfo
        // or an exception.
        return batchQueryOrderInfo(listOf(orderId))[orderId] ?: throw OrderNotFoundException(orderId)
    }

    internal fun tryRecoverPurchases(channel: PaymentChannel, purchases: List<Purchase>) {
        log.info("tryRecoverPurchases, channel=${channel.id}")
        if (purchases.isEmpty()) {
            return
        }
        // The order being paid right now is left out of the query. Its purchase then finds no
        // OrderInfo below and is skipped.
        val orderIds = purchases.filter { it.orderId != pendingOrderId }.map { it.orderId }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val orderInfos = batchQueryOrderInfo(orderIds)
                for (purchase in purchases) {
                    val info = orderInfos[purchase.orderId] ?: continue
                    // Recovered purchases are stored with status 1. resubmitNeedVerifyPurchases
                    // then queues verification for every status-1 row, not only these.
                    PurchaseStore.savePurchase(fillPurchaseByOrderInfo(purchase, info, channel.id), 1)
                }
                resubmitNeedVerifyPurchases()
            } catch (e: Throwable) {
                // Query or save errors are only logged. The caller has already returned and is not
                // told.
                logError("tryRecoverPurchases error", e)
            }
        }
    }

    /** 获取当前用户 ID */
    @JvmStatic
    fun getUserid(): String {
        log.info("getUserid $userId")
        return userId
    }

    /** 设置用户 ID */
    @JvmStatic
    fun setUserid(userId: String) {
        log.info("setUserid $userId, old: ${getUserid()}")
        val oldUserId = getUserid()
        // The new id is also set as the public report parameter, and an event with the old and new
        // ids is sent.
        ASDKManager.userId = userId
        DatongReport.putPublicParam("user_id", userId)
        val params = LinkedHashMap<String, Any>()
        params["new_user_id"] = userId
        params["old_user_id"] = oldUserId
        DatongReport.reportEventAsync("set_user_id", params)
    }

    @JvmStatic
    fun refreshDeviceInfo() {
        val packageInfo = DeviceInfoUtils.packageInfo
        val ssid = DeviceIdHolder.riskDeviceId
        // The !! throws NullPointerException if the package has no versionName. The risk device id
        // fills both uniqueId, empty when null, and the nullable ssid field.
        val versionName = packageInfo.versionName!!
        val uniqueId = DeviceIdHolder.riskDeviceId ?: ""
        val apkChannel = ClientUtils.getChannel()
        deviceInfo = DeviceInfo("sdk", versionName, "", uniqueId, apkChannel, "", ssid, "", "", "")
    }

    internal fun getNowConfigs(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        // With no selected channel, toString on the null id stores the text "null".
        map["currentChannelId"] = channelManager.selectedChannel?.id.toString()
        map["payChannelInfos"] = channelManager.channels.toString()
        return map
    }

    internal fun onActivityPause(activity: Activity) {
        // Lifecycle events go only to the selected channel's instance. With nothing selected they
        // are dropped.
        val info = channelManager.selectedChannel
        if (info != null) {
            channelManager.getChannel(info.id)?.onActivityPause(activity)
        }
    }

    internal fun onActivityResume(activity: Activity) {
        val info = channelManager.selectedChannel
        if (info != null) {
            channelManager.getChannel(info.id)?.onActivityResume(activity)
        }
    }

    internal fun onOutsidePayCallback(context: Context, data: Uri) {
        log.info("onOutsidePayCallback")
        // With no selected channel the lookup uses id 0, and a null result means the callback is
        // ignored.
        val channel = channelManager.getChannel(channelManager.selectedChannel?.id ?: 0L)
        channel?.onOutsidePayCallback(context, data)
    }

    internal fun showRustoreNotInstallDialog(activity: Activity, onDismissed: () -> Unit = {}) {
        try {
            // The dialog cannot be cancelled by tapping outside it. The positive button opens the
            // RuStore web page in a new task, the negative button only closes it, and onDismissed
            // runs after either. Any Throwable while building or showing it is ignored.
            AlertDialog.Builder(activity)
                .setMessage(R.string.rustore_not_install_tip)
                .setPositiveButton(R.string.rustore_not_install_ok_button) { _, _ ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.rustore.ru/")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                }
                .setNegativeButton(R.string.rustore_not_install_no_button) { _, _ -> }
                .setOnDismissListener { onDismissed() }
                .setCancelable(false)
                .show()
        } catch (e: Throwable) {
        }
    }

    internal fun sign(data: String): String {
        if (signKey == "") {
            return ""
        }
        // The data is signed as UTF-8 bytes, and the result is Base64 encoded with NO_WRAP, so it
        // is a single line with no line breaks.
        val signResult = NetCore.sign(data.toByteArray(Charsets.UTF_8), signKey)
        return Base64.encodeToString(signResult, Base64.NO_WRAP)
    }

    /** 初始化远程配置并监听订单查询相关配置 */
    internal fun initRemoteConfig() {
        RainbowConfigUtils.loadConfig()
        ReportBeaconConfig().registerListeners(app)
        val keys = arrayOf("queryOrderStatusMaxTimes", "queryOrderStatusIntervals")
        // The callback reapplies both polling settings whenever the two keys are delivered.
        RainbowConfigUtils.requestConfigs(keys, ConfigMapCallback { onRemoteConfigChanged(it) })
    }

    private fun onRemoteConfigChanged(configs: Map<String, String>) {
        // A missing, non-numeric, zero or negative value sets 7 tries.
        val maxTimes = configs["queryOrderStatusMaxTimes"]?.toIntOrNull() ?: 7
        queryOrderStatusMaxTimes = if (maxTimes > 0) maxTimes else 7
        // Entries are split on commas and trimmed, and the unparsable ones are dropped. For
        // example, "1000, 2000,x" gives [1000, 2000]. A missing or fully invalid value restores
        // the default list, so each callback resets any setting it does not carry.
        val intervals = configs["queryOrderStatusIntervals"]
            ?.split(",")
            ?.map { it.trim().toIntOrNull() }
            ?.filterNotNull()
        orderStatusQueryIntervals = if (intervals != null && intervals.isNotEmpty()) {
            intervals.toTypedArray()
        } else {
            defaultOrderStatusIntervals
        }
    }

    fun initReport(application: Context) {
        // DaTong 上报组件配置
        val builder = com.tencent.qqlive.module.videoreport.dtreport.DTReportComponent.Builder(
            DatongReporter()
        )
        // Automatic data collection is turned off. Clicks are reported every time, exposure only
        // the first time and end of exposure never. Heartbeats run every 60 s, at most 5 per page
        // or element.
        builder.debugMode = false
        builder.configurationBuilder.defaultDataCollectEnable = false
        builder.reportType = 1
        builder.reportListeners.add(ReportEventSender())
        val configuration = builder.configurationBuilder
        configuration.elementClickPolicy = com.tencent.qqlive.module.videoreport.constants.ClickPolicy.REPORT_ALL
        configuration.elementExposePolicy = com.tencent.qqlive.module.videoreport.constants.ExposePolicy.REPORT_FIRST
        configuration.elementEndExposePolicy = com.tencent.qqlive.module.videoreport.constants.EndExposePolicy.REPORT_NONE
        configuration.pageHeartBeatIntervalSeconds = 60
        configuration.pageHeartBeatMaxCount = 5
        configuration.elementHeartBeatIntervalSeconds = 60
        configuration.elementHeartBeatMaxCount = 5
        val reportComponent = com.tencent.qqlive.module.videoreport.dtreport.DTReportComponent(builder)
        VideoReportInner.getInstance().startWithComponent(
            app,
            reportComponent,
            com.tencent.qqlive.module.videoreport.constants.InitMode.INIT_ALL
        )
        VideoReportInner.getInstance().setDetectionMode(0)
        VideoReportInner.getInstance().supportWebViewReport(true)

        DatongReport.putPublicParam("biz_id", "asdk")
        DatongReport.putPublicParam("user_id", getUserid())
        DatongReport.putPublicParam("asdk_mac", NetworkUtils.getWlanMacAddress())
        DatongReport.putPublicParam("android_id", DeviceInfoUtils.getAndroidId(app))
        DatongReport.putPublicParam("android_id_ex", DeviceInfoUtils.getAndroidId(app))

        val beacon = DeviceIdHolder.getInstance()
        val oaid: String?
        if (!TextUtils.isEmpty(beacon.oaid)) {
            oaid = beacon.oaid
        } else {
            oaid = PrefsUtils.getString(app, "key_oaid_cache")
            LogUtil.logger.info("从 Setting 获取 oaid: {}", oaid)
            beacon.oaid = oaid
        }
        DatongReport.putPublicParam("oaid", oaid ?: "")
        DatongReport.putPublicParam("gaid", "default")
        DatongReport.postFetchGaid()

        val telephonyManager = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simOperator: String? = telephonyManager.simOperator
        // A ready SIM reports its operator code from simOperator. Other SIM states map to fixed
        // labels, with "other" for any state not listed.
        val operator: String = if (telephonyManager.simState != TelephonyManager.SIM_STATE_READY) {
            when (telephonyManager.simState) {
                TelephonyManager.SIM_STATE_ABSENT -> "no_sim"
                TelephonyManager.SIM_STATE_PIN_REQUIRED -> "pin_lock"
                TelephonyManager.SIM_STATE_PUK_REQUIRED -> "puk_lock"
                TelephonyManager.SIM_STATE_NETWORK_LOCKED -> "need_pin"
                else -> "other"
            }
        } else {
            simOperator!!
        }
        DatongReport.putPublicParam("operator", operator)
        DatongReport.putPublicParam("timezone", TimeZone.getDefault().id)
        DatongReport.putPublicParam("network_type_ex", NetworkUtils.getActiveNetworkType(app))

        val abis: Array<String>? = try {
            SystemInfo.getSupportedAbis()
        } catch (e: Exception) {
            LogUtil.error("ClientUtilsLog", "getSupportedAbisStrings error", e)
            null
        }
        // Each ABI is trimmed and followed by a comma, so ["arm64-v8a", "armeabi-v7a"] gives
        // "arm64-v8a,armeabi-v7a,". A failed lookup reports the text "null".
        val abiStr = if (abis == null) {
            "null"
        } else {
            val abiBuilder = StringBuilder()
            for (abi in SystemInfo.getSupportedAbis()) {
                abiBuilder.append(abi.trim { it <= ' ' }).append(",")
            }
            abiBuilder.toString()
        }
        DatongReport.putPublicParam("adis", abiStr)
        DatongReport.putPublicParam("debug_env", false)
        DatongReport.putPublicParam(
            "event_app_version",
            DeviceInfoUtils.packageInfo.versionName + "_" + DeviceInfoUtils.packageInfo.versionCode
        )
        DatongReport.putPublicParam("event_app_version_name", DeviceInfoUtils.packageInfo.versionName)
        DatongReport.putPublicParam("event_app_version_code", DeviceInfoUtils.packageInfo.versionCode)
        DatongReport.putPublicParam("signature", DeviceInfoUtils.getSignatureSha1())
        DatongReport.putPublicParam("apk_channel", ClientUtils.getChannel())
        DatongReport.putPublicParam("sdk_version", ClientUtils.getASDKVersionInfo())
        DatongReport.putPublicParam("sdk_version_name", "1.0.13")
        DatongReport.putPublicParam("sdk_version_code", 10013)
        DatongReport.putPublicParam("platform", SystemInfo.getOsBrand())
        DatongReport.putPublicParam("os_type", SystemInfo.getOsBrand())
        DatongReport.putPublicParam("back_qimei", DeviceIdHolder.getInstance().qimei36Version)
        DatongReport.refreshNetworkState()

        // The receiver listens for the connectivity-change broadcast so the reported network state
        // can follow changes after start-up.
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        app.registerReceiver(NetworkChangeReceiver(), filter)
        BeaconReporter.startBeacon()
    }

    /** 校验失败后延迟再次提交校验的任务 */
    class VerifyOutflowRetryTask(val purchase: Purchase) : Runnable {
        var retryCount = 0

        /**
         * Posted on the main handler, the task moves its work to an IO coroutine. It runs
         * verifyPurchase in RetryMode.Retry as a retry task, so it makes one verify attempt,
         * schedules no further retry and reports through a VerifyOutflowRetryListener that
         * receives this task.
         */
        override fun run() {
            CoroutineScope(Dispatchers.IO).launch {
                log.info("VerifyOutflowRetryTask run")
                verifyPurchase(purchase, RetryMode.Retry, VerifyOutflowRetryListener(this@VerifyOutflowRetryTask), true)
            }
        }
    }
}
