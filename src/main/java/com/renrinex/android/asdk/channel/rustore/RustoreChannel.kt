/*
 * Connects the SDK's payment channel to a RuStore billing client, which init creates and keeps in
 * a field shared by all instances. A payment goes from pay through purchaseProduct to
 * handlePaymentResult or handlePaymentError, which give the caller's PurchaseCallback a Purchase
 * or a failure. Activity lifecycle callbacks track the store's billing and Paylib pages. A delayed
 * main-thread check offers to open the RuStore app when the billing page lingers, and the payment
 * is then re-issued. A counter drops results from superseded attempts, and paid but unconfirmed
 * purchases go to ASDKManager for recovery and later to confirmPurchase.
 */
package com.renrinex.android.asdk.channel.rustore

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.ChannelConfig
import com.renrinex.android.asdk.base.ChannelInitializeException
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseCallback
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.core.report.PaymentReporter
import com.renrinex.android.asdk.core.report.datong.DatongReport
import com.renrinex.android.asdk.core.thread.HandlerHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger
import ru.rustore.sdk.core.exception.UnknownPaymentException

class RustoreChannel : PaymentChannel, ASDKPublic, Application.ActivityLifecycleCallbacks {
    /**
     * Returns the id passed to init; it stays 0 until init has run past its app_id check.
     */
    override val id: Long get() = channelId

    companion object {
        /**
         * Shared by every instance of this class. Each init that passes the app_id check
         * overwrites it, and the recovery scan, confirmPurchase and pay all bail out while it is
         * null.
         */
        private var billingClientRu: RuStoreBillingClient? = null
    }

    private var channelId: Long = 0L

    /** 打开商店后待重新发起的支付 */
    private var pendingPayment: Payment? = null
    /**
     * Set when a stop re-issues the deferred payment. onActivityResumed reads it to decide whether
     * the saved listener still needs a cancellation.
     */
    var payReturned = false
    /**
     * Holds the RuStore billing page while it exists. The timeout check uses it both as the sign
     * that the page is still up and as the dialog's context.
     */
    var billingActivity: Activity? = null
    /**
     * payContext, payListener and pendingPayment are saved together when the user agrees to open
     * the store. They are cleared together once the next resume or qualifying stop has handled
     * them.
     */
    private var payContext: Context? = null
    private var payListener: PurchaseCallback? = null
    /**
     * True from the dialog's Yes until a stop re-issues the payment or a resume reports the
     * cancellation.
     */
    private var awaitingReturn = false
    /**
     * Set when the Paylib payment page is created. While it is set, the timeout check counts the
     * launch as successful.
     */
    private var nativeActivity: Activity? = null
    /**
     * The delayed launch check posted by pay. It is removed when the Paylib page appears, when the
     * billing page is destroyed, or when a newer pay replaces it.
     */
    private var timeoutTask: Runnable? = null
    /**
     * Incremented under the instance lock on each pay, and also by the dialog's Yes, so callbacks
     * can tell whether their attempt is still the latest. Example: pay takes id 1 and Yes moves
     * the counter to 2. Attempt 1's result then compares 1 with 2 and is dropped, and the
     * re-issued pay runs as 3.
     */
    private var payCounter = 0

    /** pay() 开始的时刻，用于计算页面跳转耗时 */
    private var payStartTime = 0L

    /** 当前正在支付的 orderId，补单检查时跳过 */
    private var pendingOrderId: String? = ""


    private val log = LoggerFactory.getLogger("RChannel")

    /** 将 RuStore SDK 内部日志委托到统一日志框架 */
    private val paymentLogger = object : ExternalPaymentLogger {
        // Each level forwards the lazily built message and throwable; verbose and debug both go to
        // debug.
        override fun v(t: Throwable?, m: () -> String) { log.debug(m(), t) }
        override fun d(t: Throwable?, m: () -> String) { log.debug(m(), t) }
        override fun i(t: Throwable?, m: () -> String) { log.info(m(), t) }
        override fun w(t: Throwable?, m: () -> String) { log.warn(m(), t) }
        override fun e(t: Throwable?, m: () -> String) { log.error(m(), t) }
    }

    /**
     * Lists the store's purchases and deletes those still at the invoice or created stage. Paid
     * but unconfirmed ones go to ASDKManager as recovery purchases. The order in flight is
     * skipped, so a payment the user is still completing is neither deleted nor recovered.
     */
    override fun checkPurchasesNeedRecover() {
        val client = billingClientRu ?: return
        client.purchases.getPurchases()
            .addOnSuccessListener { purchases ->
                val paidPurchases = mutableListOf<ru.rustore.sdk.billingclient.model.purchase.Purchase>()
                for (purchase in purchases) {
                    // 跳过当前正在支付的订单
                    if (purchase.orderId == pendingOrderId) {
                        continue
                    }
                    when (purchase.purchaseState) {
                        // 未完成的订单，直接删除释放
                        PurchaseState.INVOICE_CREATED, PurchaseState.CREATED -> {
                            // A pending purchase without a purchaseId cannot be deleted, so it is
                            // simply skipped.
                            val id = purchase.purchaseId ?: continue
                            client.purchases.deletePurchase(id)
                        }

                        // 已支付但未确认，允许补单
                        PurchaseState.PAID -> {
                            paidPurchases += purchase
                        }

                        else -> {
                            // 其它状态暂不处理
                        }
                    }
                }

                // The JSON built here carries purchaseId, the key confirmPurchase later reads back
                // out of channelExtraData.
                val recoverPurchases = paidPurchases.map { p ->
                    val json = JSONObject()
                    json.put("orderId", p.orderId)
                    json.put("invoiceId", p.invoiceId)
                    json.put("productId", p.productId)
                    json.put("purchaseId", p.purchaseId)
                    json.put("subscriptionToken", p.subscriptionToken)

                    // Only the store's ids are known here, so product, user and price stay empty.
                    // status is 0 here, unlike 1 for a live success.
                    Purchase(
                        orderId = p.orderId ?: "",
                        productId = "",
                        userId = "",
                        price = "",
                        token = p.subscriptionToken ?: "",
                        channelId = id,
                        channelOrderId = p.orderId ?: "",
                        status = 0,
                        channelExtraData = json.toString(),
                        createTime = System.currentTimeMillis(),
                    )
                }
                // Called even when nothing was paid, with an empty list.
                ASDKManager.tryRecoverPurchases(this, recoverPurchases)
            }
            .addOnFailureListener { err ->
                err.printStackTrace()
                // A failed listing is only logged; nothing is recovered until the next call.
                log.error("getPurchases failed", err)
            }
    }

    /**
     * Confirms a purchase with the store using the purchaseId in its channelExtraData JSON, as
     * written by handlePaymentResult or checkPurchasesNeedRecover. An uninitialised channel fails
     * the listener at once. Otherwise the work runs on an IO coroutine that suspends until the
     * store task completes.
     */
    override fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener) {
        val client = billingClientRu
        if (client == null) {
            listener.onFailed(PaymentChannelInternalError(id, IllegalStateException("channel not initialized")))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The continuation is resumed by the task's success or failure listener. A failure
                // is rethrown at this call and lands in the catch below, together with any
                // exception thrown while reading the JSON.
                suspendCancellableCoroutine<String> { c ->
                    val onConfirm = ConfirmSuccessListener(c, purchase, listener)
                    val onFail = ConfirmFailureListener(c)
                    // Null extra data becomes an empty string, which JSONObject rejects by
                    // throwing, just as getString throws when purchaseId is absent.
                    val purchaseId = purchase.channelExtraData
                        .let { JSONObject(it ?: "").getString("purchaseId") }
                    client.purchases.confirmPurchase(purchaseId)
                        .addOnSuccessListener { onConfirm.onSuccess(it) }
                        .addOnFailureListener { onFail.onFailure(it) }
                }
            } catch (e: Exception) {
                // A failed confirm, or a purchase without purchaseId, fails the listener.
                listener.onFailed(PaymentChannelInternalError(id, e))
            }
        }
    }


    /**
     * Requires a non-empty app_id in customParams, otherwise throws ChannelInitializeException
     * before any state changes. Once a client exists, it checks purchase availability, runs the
     * recovery scan only if that succeeds, and registers this object for activity lifecycle
     * callbacks.
     */
    @Throws(ChannelInitializeException::class)
    override fun init(channelId: Long, context: Context, params: ChannelConfig) {
        val appId = params.customParams["app_id"]?.toString()
        if (appId.isNullOrEmpty()) {
            throw ChannelInitializeException()
        }
        this.channelId = channelId
        // The deeplink scheme derives from the package name, e.g. com.example.app.arcb for package
        // com.example.app. Debug logging follows params.enabled.
        val client = RuStoreBillingClientFactory.create(
            context = context,
            consoleApplicationId = appId,
            deeplinkScheme = context.packageName + ".arcb",
            debugLogs = params.enabled,
            externalPaymentLogger = { paymentLogger },
        )
        // Stored before the null check, so a failed creation also clears a client left by an
        // earlier init.
        billingClientRu = client

        // Without a client the method returns before registering lifecycle callbacks, so no page
        // tracking happens.
        if (client == null) {
            return
        }
        // An availability failure is swallowed, and no recovery scan runs from init.
        client.purchases.checkPurchasesAvailability()
            .addOnSuccessListener { checkPurchasesNeedRecover() }
            .addOnFailureListener { }

        // 注册页面生命周期监听器
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    /**
     * Recognises store pages by a substring of the class name. For the billing page it swaps in
     * ActivityKeyCallback, whose action reports launch result 2 with the time since pay started.
     * For the Paylib page it cancels the pending timeout check, reports result 0 and remembers the
     * page.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        log.debug("activity created: ${activity.javaClass.name}")
        if (activity.javaClass.name.contains("RuStoreBillingClientActivity")) {
            // RuStore SDK 的支付页面：劫持 Window.Callback 以拦截返回键
            billingActivity = activity
            activity.window.callback = ActivityKeyCallback(activity) {
                PaymentReporter.reportChannelPayPageLaunch(
                    payChannelId = id,
                    returnCode = "2",
                    costTime = System.currentTimeMillis() - payStartTime,
                )
            }
        } else if (activity.javaClass.name.contains("PaylibNativeActivity")) {
            // Paylib 方式：activity 出现即表示页面已成功打开
            timeoutTask?.let {
                // Reported only while a check is still pending. Once the check has run and cleared
                // timeoutTask, a late Paylib page is recorded without a report.
                HandlerHolder.getMainHandler().removeCallbacks(it)
                PaymentReporter.reportChannelPayPageLaunch(
                    payChannelId = id,
                    returnCode = "0",
                    costTime = System.currentTimeMillis() - payStartTime,
                )
            }
            nativeActivity = activity
        }
    }

    override fun onActivityStarted(activity: Activity) {
        log.debug("activity started: ${activity.javaClass.name}")
    }
    /**
     * An activity resuming while awaitingReturn is still set means no stop re-issued the payment.
     * The saved listener then gets a PaymentCanceledException unless payReturned is set. All
     * deferred state is cleared either way, so this fires once per dialog confirmation.
     */
    override fun onActivityResumed(activity: Activity) {
        log.debug("activity resumed: ${activity.javaClass.name}")
        if (awaitingReturn) {
            val context = payContext
            val payment = pendingPayment
            val listener = payListener
            if (!payReturned && payment != null && context != null && listener != null) {
                listener.onFailed(PaymentCanceledException(payment.orderId ?: "", null))
                // 清除当前支付订单
                pendingOrderId = ""
            }
            payReturned = false
            awaitingReturn = false
            pendingPayment = null
            payListener = null
            payContext = null
        }
    }
    override fun onActivityPaused(activity: Activity) {
        log.debug("activity paused: ${activity.javaClass.name}")
    }
    /**
     * If an activity other than the billing page stops after the user was sent to the store, pay
     * re-issues the deferred payment with its original context and listener. That call starts a
     * fresh attempt with a new counter value and its own timeout check.
     */
    override fun onActivityStopped(activity: Activity) {
        log.debug("activity stopped: ${activity.javaClass.name}")
        // Compared by exact class name here, unlike the substring checks elsewhere, so only this
        // exact billing activity class is excluded.
        if (awaitingReturn && activity.javaClass.name != "ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity") {
            payReturned = true
            // 页面已离开，重新发起支付
            val payment = pendingPayment
            val listener = payListener
            val context = payContext
            if (payment != null && listener != null && context != null) {
                pay(context, payment, listener)
            }
            // 清除等待状态：重新 pay() 内部会设置新的 pendingOrderId
            awaitingReturn = false
            pendingPayment = null
            payListener = null
            payContext = null
        }
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    /**
     * Destroying the billing page also cancels any pending timeout check. The page fields are
     * cleared so that later checks do not treat a destroyed page as open.
     */
    override fun onActivityDestroyed(activity: Activity) {
        log.debug("activity destroy: ${activity.javaClass.name}")
        if (activity.javaClass.name.contains("RuStoreBillingClientActivity")) {
            billingActivity = null
            timeoutTask?.let { HandlerHolder.getMainHandler().removeCallbacks(it) }
        } else if (activity.javaClass.name.contains("PaylibNativeActivity")) {
            nativeActivity = null
        }
    }

    /**
     * These channel hooks and the outside pay callback do nothing. Page tracking relies on the
     * Application lifecycle callbacks registered in init.
     */
    override fun onActivityPause(activity: Activity) {}

    override fun onActivityResume(activity: Activity) {}

    override fun onOutsidePayCallback(context: Context, data: Uri) {}

    /**
     * Carries the store's failure details, as a JSON string, in its message.
     */
    class RCCommonError(private val msg: String): Exception(msg)

    /**
     * 发起支付。
     *
     * 发起后启动超时检测：等待时长内若支付页未打开而 RuStore 账单页仍在，
     * 则弹框提示用户打开 RuStore 商店。
     */
    override fun pay(context: Context, payment: Payment, listener: PurchaseCallback) {
        /**
         * Set first so a recovery scan running meanwhile skips this order. The result handlers and
         * the uninitialised-client path clear it again.
         */
        pendingOrderId = payment.orderId
        var payId = 0
        synchronized(this@RustoreChannel) {
            // Taken under the same lock the result handlers use for their staleness checks.
            payId = ++payCounter
        }
        // 读取 Rainbow 配置的支付等待时长，默认 10000 ms
        val timeout = RainbowConfigUtils.getConfig("ruPayWaitingDuration")?.toLongOrNull() ?: 10000L

        val client = billingClientRu
        if (client == null) {
            listener.onFailed(PaymentChannelInternalError(this.id, IllegalStateException("channel not initialized")))
            pendingOrderId = ""
            return
        }
        /**
         * The payment's payUrl goes to the store under the key hyorderId, as the last argument to
         * purchaseProduct.
         */
        val json = JSONObject().apply {
            put("hyorderId", payment.payUrl)
        }
        val params = json.toString()

        // 记录页面跳转开始时间，用于上报耗时
        payStartTime = System.currentTimeMillis()
        // 重置状态，防止上次支付残留
        billingActivity = null
        nativeActivity = null
        awaitingReturn = false

        // A check still pending from an earlier attempt belongs to that attempt.
        timeoutTask?.let { HandlerHolder.getMainHandler().removeCallbacks(it) }
        /**
         * Runs on the main thread after the timeout. The launch counts as started when the Paylib
         * page exists or no billing page is open. Only a billing page still up without a Paylib
         * page leads to launch result 1 and the store dialog. Example: with the default 10000 ms,
         * a billing page shown for 10 s with no Paylib page triggers the dialog.
         */
        timeoutTask = Runnable {
            timeoutTask = null
            // 检查 activity 是否启动成功
            val activity = billingActivity
            if (nativeActivity != null || activity == null) {
                log.debug("pay start succeed")
            } else {
                log.debug("pay start failed")
                PaymentReporter.reportChannelPayPageLaunch(
                    payChannelId = this@RustoreChannel.id,
                    returnCode = "1",
                    costTime = System.currentTimeMillis() - payStartTime,
                )
                // 提示用户打开 RuStore 商店
                DatongReport.reportEventAsync("store_launch_dialog_show", mutableMapOf(
                    "target_package_name" to "ru.vk.store"
                ))
                // Shown over the billing page and not cancelable, so the user has to pick a
                // button.
                AlertDialog.Builder(activity)
                    .setTitle(R.string.rustore_payment_timeout_dialog_title)
                    .setMessage(R.string.rustore_payment_timeout_dialog_content)
                    .setPositiveButton(
                        R.string.yes,
                        DialogInterface.OnClickListener { dialog, which ->
                            // 使进行中的支付回调失效
                            payCounter++
                            awaitingReturn = true
                            // onActivityStopped uses these to re-issue the payment;
                            // onActivityResumed uses them to report a cancellation.
                            pendingPayment = payment
                            payListener = listener
                            payContext = context
                            PaymentReporter.reportStoreLaunchDialogClick(true)
                            try {
                                // Any exception from looking up or starting the store is
                                // swallowed, and the deferred state set above stays in place for
                                // the lifecycle callbacks.
                                val launchIntent = context.packageManager
                                    .getLaunchIntentForPackage("ru.vk.store")
                                context.startActivity(launchIntent)
                            } catch (_: Exception) {
                                // 启动商店失败，忽略
                            }
                        }
                    )
                    .setNegativeButton(
                        R.string.no,
                        DialogInterface.OnClickListener { dialog, which ->
                            PaymentReporter.reportStoreLaunchDialogClick(false)
                            // 不做任何处理，记录取消行为
                        }
                    )
                    .setOnDismissListener(PaymentDismissListener(this@RustoreChannel))
                    .setCancelable(false)
                    .show()
            }
        }
        // 等待时长内支付页未打开则触发弹框
        HandlerHolder.getMainHandler().postDelayed(timeoutTask!!, timeout)

        /**
         * Quantity is fixed at 1. Both outcomes carry this attempt's payId, so the handlers can
         * drop them once a newer pay or the dialog has moved the counter on.
         */
        client.purchases.purchaseProduct(payment.channelProductId, payment.orderId , 1, params)
            .addOnSuccessListener { handlePaymentResult(listener, payment, payId, it) }
            .addOnFailureListener { handlePaymentError(listener, payment, payId, it) }
    }

    /**
     * Acts only while this attempt is still current. Success becomes a Purchase with status 1,
     * built from the payment plus the store's ids, and its JSON extra data later feeds
     * confirmPurchase. Cancellation and failures become the matching exceptions. Each delivered
     * outcome clears pendingOrderId; a stale result changes nothing.
     */
    private fun handlePaymentResult(listener: PurchaseCallback, payment: Payment, payId: Int, paymentResult: PaymentResult) {
        // 已有更新的支付发起，忽略本次结果
        val stale = synchronized(this) { payId != payCounter }
        if (stale) {
            return
        }
        when (paymentResult) {
            is PaymentResult.Success -> {
                val json = JSONObject()
                json.put("orderId", paymentResult.orderId)
                json.put("invoiceId", paymentResult.invoiceId)
                json.put("productId", paymentResult.productId)
                json.put("purchaseId", paymentResult.purchaseId)
                json.put("subscriptionToken", paymentResult.subscriptionToken)
                listener.onSucceed(
                    Purchase(
                        orderId = payment.orderId,
                        productId = payment.productId,
                        userId = payment.userId,
                        price = payment.price,
                        token = paymentResult.subscriptionToken ?: "",
                        channelId = payment.channelId,
                        channelOrderId = paymentResult.orderId ?: "",
                        status = 1,
                        channelExtraData = json.toString(),
                        createTime = System.currentTimeMillis(),
                    )
                )
                pendingOrderId = ""
            }

            is PaymentResult.Cancelled -> {
                listener.onFailed(PaymentCanceledException(payment.orderId, null))
                pendingOrderId = ""
            }

            is PaymentResult.Failure -> {
                val errorCode = paymentResult.errorCode
                val failureInfo = JSONObject()
                failureInfo.put("errorCode", paymentResult.errorCode)
                failureInfo.put("productId", paymentResult.productId)
                failureInfo.put("invoiceId", paymentResult.invoiceId)
                failureInfo.put("orderId", paymentResult.orderId)
                failureInfo.put("purchaseId", paymentResult.purchaseId)
                failureInfo.put("quantity", paymentResult.quantity)
                // 40005：商品不存在
                if (errorCode != 40005) {
                    listener.onFailed(PaymentChannelInternalError(payment.channelId, RCCommonError(failureInfo.toString())))
                } else {
                    listener.onFailed(ProductNotFoundException(payment.channelProductId))
                }
                pendingOrderId = ""
            }

            else -> {
                // Any other result type is reported as UnknownPaymentException from the RuStore
                // core library.
                listener.onFailed(UnknownPaymentException())
                pendingOrderId = ""
            }
        }
    }

    /**
     * Uses the same staleness rule as handlePaymentResult, but the error is logged even for stale
     * attempts. A message containing canceled counts as a user cancellation, and anything else
     * becomes an internal channel error. The match is case-sensitive, so "Purchase canceled"
     * matches while "Cancelled" does not.
     */
    private fun handlePaymentError(listener: PurchaseCallback, payment: Payment, payId: Int, throwable: Throwable) {
        log.error("pay failed", throwable)
        val current = synchronized(this) { payId == payCounter }
        if (current) {
            if (throwable.message?.contains("canceled") == true) {
                listener.onFailed(PaymentCanceledException(payment.orderId, null))
            } else {
                listener.onFailed(PaymentChannelInternalError(payment.channelId, throwable))
            }
            pendingOrderId = ""
        }
    }
}
