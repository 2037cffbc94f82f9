/*
 * Connects the payment layer to the store SDK. init reads app_id, sets up the SDK dispatcher,
 * registers a new-purchase listener, starts recovery of unfinished purchases and watches activity
 * creation. pay finds the store product, keeps the payment and callback in processingPayment and
 * opens the store's purchase screen. A completed purchase is matched in processNewPurchase by
 * order id, turned into a Purchase and handed to that callback. A main-thread timeout runnable and
 * onActivityCreated share payStartTime and timeoutRunnable to report whether the pay page appeared
 * within ten seconds. pay and confirmPurchase use the dispatcher that init sets up.
 */
package com.renrinex.android.asdk.channel.jalnotro

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.ChannelConfig
import com.renrinex.android.asdk.base.ChannelInitializeException
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseCallback
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.report.PaymentReporter
import com.renrinex.android.asdk.core.thread.HandlerHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.api.SdkApiClientCallback
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.api.SdkApiClientDispatcherStub
import ru.jalnotro.sdk.extension.getMarketProducts
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.SdkApiOptions

class JalnotroChannel : PaymentChannel, ASDKPublic, Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Runs when PayActivity has not appeared within ten seconds of pay. It reports the launch
         * with return code "1" and the elapsed time, for example a start at 1000 and a firing at
         * 11000 give a costTime of 10000. Setting timeoutRunnable to null keeps a later
         * onActivityCreated from reporting a successful launch.
         */
        private fun onPayTimeout(channel: JalnotroChannel) {
            channel.timeoutRunnable = null
            PaymentReporter.reportChannelPayPageLaunch(
                payChannelId = channel.id,
                returnCode = "1",
                costTime = System.currentTimeMillis() - channel.payStartTime
            )
        }
    }

    private val logger = LoggerFactory.getLogger("AChannel")

    /**
     * Stays 0 until init stores the id it is given.
     */
    private var channelId = 0L
    override val id: Long get() = channelId

    /**
     * Lets registerPurchaseListener register with the SDK at most once, while letting failed
     * attempts be retried.
     */
    private var purchaseListenerRegistered = false
    /**
     * Holds the one payment awaiting a store result. A new pay overwrites it, and every failure
     * path and a matched success set it back to null.
     */
    private var processingPayment: Pair<Payment, PurchaseCallback>? = null

    private var payStartTime = 0L
    private var timeoutRunnable: Runnable? = null

    @Throws(ChannelInitializeException::class)
    override fun init(channelId: Long, context: Context, params: ChannelConfig) {
        // Any value is turned into a string. A missing or empty app_id fails init before any SDK
        // setup.
        val appId = params.customParams["app_id"]?.toString()
        if (appId.isNullOrEmpty()) throw ChannelInitializeException()

        this.channelId = channelId

        // SDK logging follows params.enabled, and SDK analytics are always off.
        val sdkOptions = SdkApiOptions.Builder(appId)
            .setLogsUsing(params.enabled)
            .setAnalyticsEnable(false)
            .build()

        SdkApiClientDispatcher.init(context.applicationContext as Application, sdkOptions)

        // If registration throws, it is tried once more after 100 ms on the main looper. That
        // result is ignored, but pay tries again anyway.
        if (!registerPurchaseListener()) {
            // try register again later
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ registerPurchaseListener() }, 100)
        }

        // Look for purchases that still need to be recovered
        checkPurchasesNeedRecover()

        // Watch the activity lifecycle to detect the pay page
        (context.applicationContext as Application)
            .registerActivityLifecycleCallbacks(this)
    }

    override fun pay(context: Context, payment: Payment, listener: PurchaseCallback) {
        // Repeats registration in case both attempts made during init failed. When it is already
        // registered, this returns at once.
        registerPurchaseListener()

        payStartTime = System.currentTimeMillis()

        logger.info("start pay")

        // If PayActivity is not created within 10 seconds, the launch is reported as failed.
        // onActivityCreated removes this runnable when the page does open; a new pay() first
        // removes the one left by the attempt before.
        timeoutRunnable?.let { HandlerHolder.getMainHandler().removeCallbacks(it) }
        timeoutRunnable = Runnable {
            onPayTimeout(this)
        }
        // The runnable is kept in a field so that onActivityCreated or the next pay can cancel
        // this exact instance.
        HandlerHolder.getMainHandler().postDelayed(timeoutRunnable!!, 10_000L)

        // Client errors fail the payment at once. On success the product lookup and purchase
        // launch run in an IO coroutine.
        SdkApiClientDispatcher.get().requestClient(object : SdkApiClientCallback {
            override fun error(throwable: Throwable) {
                logger.info("request client: error")
                listener.onFailed(PaymentChannelInternalError(id, throwable))
                processingPayment = null
            }

            override fun success(client: SdkApiClient) {
                logger.info("request client: success")
                CoroutineScope(Dispatchers.IO).launch {
                    try {

                        // request product info
                        val filter = MarketProductsFilter(listOf(payment.channelProductId))
                        val products = client.getMarketProducts(filter)

                        // With no matching product, the listener fails with
                        // ProductNotFoundException, and this payment is never stored as pending.
                        if (products.isEmpty()) {
                            listener.onFailed(
                                PaymentChannelInternalError(
                                    id,
                                    ProductNotFoundException("product with id '${payment.channelProductId}' not found")
                                )
                            )
                            return@launch
                        }

                        // Stored before the purchase screen opens, so that a purchase event
                        // arriving from the store can find it.
                        processingPayment = Pair(payment, listener)

                        // pay
                        val payData = JSONObject().apply {
                            put("hyorderId", payment.payUrl)
                        }

                        val userParams = PurchaseUserParams(
                            payment.orderId,     // 唯一订单 id
                            payData.toString()
                        )

                        logger.info("startBuyingProductActivityForResult")

                        // Only the first product returned is bought. The lambda handles launch
                        // errors, while a completed purchase reaches processNewPurchase instead.
                        client.startBuyingProductActivityForResult(
                            products.first(),
                            userParams
                        ) { error ->
                            listener.onFailed(PaymentChannelInternalError(id, error))
                            processingPayment = null
                        }
                    } catch (e: Throwable) {
                        listener.onFailed(PaymentChannelInternalError(id, e))
                        processingPayment = null
                    }
                }
            }

            override fun connectInProgress() {
                logger.info("request client: in progress")
            }
        })
    }

    /**
     * Confirmation runs through a client request whose callback is built from the listener, this
     * channel and the purchase.
     */
    override fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener) {
        SdkApiClientDispatcher.get()
            .requestClient(ConfirmPurchaseRequest(listener, this, purchase))
    }

    /**
     * Returns true once the listener is registered. An exception is printed and returns false,
     * leaving the flag unset so that a later call tries again.
     */
    fun registerPurchaseListener(): Boolean {
        if (purchaseListenerRegistered) return true
        return try {
            SdkApiClientDispatcher.get().registerNewPurchasesListener(NewPurchaseListener(this))
            purchaseListenerRegistered = true
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // Completes the pending payment when the store reports a purchase for its order
    internal fun processNewPurchase(result: NewPurchaseResult) {
        // Failed results, and results with no pending payment, are dropped.
        if (result !is NewPurchaseResult.Success) return
        val (payment, listener) = processingPayment ?: return
        if (payment.orderId != result.purchaseUserParams?.obfuscatedAccountId) {
            logger.debug("order not match, skip")
            return
        }
        logger.debug("order id matched")
        // Store fields are kept as JSON in channelExtraData, and purchaseUserParams is added only when
        // present.
        val purchaseData = JSONObject()
        purchaseData.put("orderId", result.orderId)
        purchaseData.put("orderToken", result.orderToken)
        purchaseData.put("token", result.token)
        purchaseData.put("count", result.count)
        purchaseData.put("isTest", result.isTest)
        purchaseData.put("productId", result.productId)
        purchaseData.put("productGuid", result.productGuid)
        purchaseData.put("productType", result.productType)
        if (result.purchaseUserParams != null) {
            val userParamsData = JSONObject()
            userParamsData.put("obfuscatedAccountId", result.purchaseUserParams?.obfuscatedAccountId)
            userParamsData.put("obfuscatedProfileId", result.purchaseUserParams?.obfuscatedProfileId)
            purchaseData.put("purchaseUserParams", userParamsData)
        }
        // Order, product, user, price and channel come from the pending payment. The token and
        // store order id come from the result, and the creation time is now.
        listener.onSucceed(
            Purchase(
                payment.orderId,
                payment.productId,
                payment.userId,
                payment.price,
                result.orderToken,
                payment.channelId,
                result.orderId,
                channelExtraData = purchaseData.toString(),
                createTime = System.currentTimeMillis()
            )
        )
        // Clearing it makes later events for the same order fail the null check above, so the
        // callback succeeds only once.
        processingPayment = null
    }

    // Suspends until the check launched on IO resumes the continuation
    internal suspend fun isPurchaseConfirmed(purchase: Purchase): Boolean =
        suspendCancellableCoroutine { continuation ->
            CoroutineScope(Dispatchers.IO).launch {
                // The check runs in its own scope, not as a child of the suspended caller.
                purchase.orderStatusPoller(continuation)
            }
        }

    /**
     * Pay results from outside the app are ignored by this channel.
     */
    override fun onOutsidePayCallback(context: Context, data: Uri) = Unit

    override fun checkPurchasesNeedRecover() {
        CoroutineScope(Dispatchers.IO).launch {
            var dispatcher = SdkApiClientDispatcher.get()
            var count = 0
            // While get() still returns the stub, it polls up to 4 times, 500 ms apart, which is
            // about 2 seconds. If it is still the stub after the fourth wait, the check below logs
            // an error and recovery is skipped.
            while (count < 4 && dispatcher is SdkApiClientDispatcherStub) {
                delay(500L)
                ++count
                dispatcher = SdkApiClientDispatcher.get()
            }
            if (dispatcher is SdkApiClientDispatcherStub) {
                logger.error("get SdkApiClientDispatcher failed, got Stub")
                return@launch
            }
            // Recovery runs through RecoverPurchasesCallback on the real dispatcher.
            dispatcher.requestClient(false, RecoverPurchasesCallback(this@JalnotroChannel))
        }
    }

    // Activity Lifecycle
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The SDK's pay page is found by its class name. If the timeout is still pending, it is
        // cancelled and the launch is reported with code "0" and the elapsed time. After a timeout
        // the runnable is null, so nothing is reported here.
        if (activity.javaClass.name == "ru.jalnotro.sdk.presentation.PayActivity") {
            timeoutRunnable?.let {
                HandlerHolder.getMainHandler().removeCallbacks(it)
                PaymentReporter.reportChannelPayPageLaunch(
                    payChannelId = id,
                    returnCode = "0",
                    costTime = System.currentTimeMillis() - payStartTime
                )
            }
        }
    }
    /**
     * All the other lifecycle callbacks do nothing.
     */
    override fun onActivityPause(activity: Activity) = Unit
    override fun onActivityResume(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit

}
