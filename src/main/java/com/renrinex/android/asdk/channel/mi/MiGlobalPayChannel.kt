package com.renrinex.android.asdk.channel.mi

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.ChannelConfig
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.PurchaseCallback
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.Product
import com.renrinex.android.asdk.core.utils.PrefsUtils
import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingClientStateListener
import com.xiaomi.billingclient.api.BillingFlowParams
import com.xiaomi.billingclient.api.BillingResult
import com.xiaomi.billingclient.api.Purchase
import com.xiaomi.billingclient.api.PurchasesUpdatedListener
import com.xiaomi.billingclient.api.SkuDetails
import com.xiaomi.billingclient.api.SkuDetailsParams
import org.json.JSONObject

/**
 * xiaomi global version
 */
internal class MiGlobalPayChannel : PaymentChannel, ASDKPublic{
    /**
     * Created in init. Every method that uses it dereferences it with !!, so init must run before
     * any of them.
     */
    private var billingClient: BillingClient? = null
    /**
     * Maps SKU id to SkuDetails and is filled by onSkuDetailsResponse. It is replaced only when a
     * query returns a non-empty list, so a failed or empty query keeps the earlier entries.
     */
    private val skuDetailsMap: HashMap<String, SkuDetails> = HashMap()
    /**
     * Overwritten by each pay call. onPurchasesUpdated reports to whatever value it holds when the
     * result arrives.
     */
    private var purchaseListener: PurchaseCallback? = null
    /**
     * Payment from the latest pay call. onPurchasesUpdated builds reported purchases and their
     * productId from it.
     */
    private var payment: Payment? = null

    /**
     * 购买响应
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult: BillingResult, purchases: List<Purchase>? ->
            onPurchasesUpdated(
                billingResult,
                purchases
            )
        }


    /**
     * 连接到BillingService
     */
    private val billingStateListener: BillingClientStateListener = object : BillingClientStateListener {
        // Logs the result, then runs the recovery query whatever the response code is.
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            logger.debug("Service.code : ${billingResult.responseCode}")
            // Only code 0 gets the extra log line with the thread name. Other codes go on to the
            // same recovery query.
            if (billingResult.responseCode == 0) {
                logger.debug("on bind success." + Thread.currentThread().name)
            }
            logger.debug("onBillingSetupFinished:${billingResult.debugMessage}")
            checkPurchasesNeedRecover()
        }

        // Only logs here, with no reconnect attempt.
        override fun onBillingServiceDisconnected() {
            logger.debug("onBillingServiceDisconnected")
        }
    }

    /**
     * Asks for owned purchases of type inapp. The results go to onQueryPurchasesResponse.
     */
    override fun checkPurchasesNeedRecover() {
        logger.error("=====checkPurchasesNeedRecover======mi")
        billingClient!!.queryPurchasesAsync("inapp") { billingResult, queryPurchases ->
            onQueryPurchasesResponse(billingResult, queryPurchases)
        }
    }

    /**
     * Converts each owned purchase into the SDK's Purchase and passes the whole batch to
     * ASDKManager.tryRecoverPurchases in one call. A failed query only logs, and an empty result
     * passes nothing on.
     */
    private fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        queryPurchases: List<Purchase>
    ) {
        if (billingResult.responseCode == 0) {
            logger.error("=====queryPurchasesAsync======ok, 开始确认:" + queryPurchases.size)
            if (queryPurchases.isNotEmpty()) {
                val list: ArrayList<com.renrinex.android.asdk.base.Purchase> =
                    ArrayList(queryPurchases.size)
                for (pl in queryPurchases) {
                    logger.error("=====queryPurchasesAsync======id:" + pl.orderId + ", token:" + pl.purchaseToken + ",obfuscatedProfileId:" + pl.obfuscatedProfileId)
                    // Keeps only the first SKU; for example, skus ["a","b"] gives "a". A null or
                    // empty list gives an empty productId.
                    val appSku = if (pl.skus == null || pl.skus.isEmpty()) {
                        ""
                    } else {
                        pl.skus[0]
                    }
                    // Uses the same four keys as onPurchasesUpdated, so recovered and live
                    // purchases carry channelExtraData of one shape.
                    val jsonObject = JSONObject()
                    jsonObject.put("purchaseToken", pl.purchaseToken)
                    jsonObject.put("in_app_signature", pl.signature)
                    jsonObject.put("order_id", pl.orderId)
                    jsonObject.put("productId", appSku)

                    val p = com.renrinex.android.asdk.base.Purchase(
                        orderId = pl.obfuscatedProfileId?:"",
                        productId = appSku,
                        userId = "",
                        price = "",
                        token = pl.purchaseToken?:"",
                        channelId = id,
                        channelOrderId = pl.orderId?:"",
                        status = 0,
                        channelExtraData = jsonObject.toString(),
                        createTime = System.currentTimeMillis()
                    )
                    list.add(p)
                }
                // Reached only when at least one purchase was found.
                ASDKManager.tryRecoverPurchases(this, list)
            }
        } else {
            logger.debug("=====checkPurchasesNeedRecover======mi----done-fail---" + billingResult.responseCode)
        }
    }

    /**
     * Backed by channelId, which stays 0 until init runs.
     */
    override val id: Long
        get() = channelId

    private var channelId: Long = 0

    /**
     * Consumes the purchase token. The outcome goes to onConsumeResponse together with the
     * original purchase, so the listener gets the SDK order id.
     */
    override fun confirmPurchase(purchase: com.renrinex.android.asdk.base.Purchase, listener: PurchaseConfirmListener) {
        logger.error("=====confirmPurchase=start=====orderId:" + purchase.orderId + ",token:" + purchase.token)
        billingClient!!.consumeAsync(purchase.token) { billingResult, purchaseToken ->
            onConsumeResponse(
                purchase,
                listener,
                billingResult,
                purchaseToken
            )
        }
    }


    /**
     * Order matters: the client must be built before checkPurchasesNeedRecover and querySkuDetails
     * use it. The product request is asynchronous, so pay can run before skuDetailsMap is filled.
     */
    override fun init(channelId: Long, context: Context, params: ChannelConfig) {
        this.channelId = channelId
        params.customParams["app_id"]?.toString()
        billingClient = BillingClient.newBuilder(ASDKManager.app)
            .setListener(purchasesUpdatedListener)
            .build()
        // The connection result arrives in billingStateListener, which starts a further recovery
        // query.
        billingClient!!.startConnection(billingStateListener)
        //获取订单
        checkPurchasesNeedRecover()
        logger.debug("start requestForData goods")
        ASDKManager.getProducts(object: ValueGetListener<List<Product>>{
            override fun onFailed(throwable: Throwable) {
                logger.debug("requestForData,error:${throwable.message}")
            }

            // Collects the product ids in list order and queries their SKU details. An empty
            // product list still sends a query with no SKUs.
            override fun onSucceed(values: List<Product>) {
                logger.debug("requestForData,good done,size:${values.size}")
                val arr = ArrayList<String>()
                for (product in values) {
                    arr.add(product.id)
                    logger.debug("requestForData,good:${product.id}")
                }
                querySkuDetails(arr)
            }

        })
    }

    /**
     * Uses the cached SkuDetails when there is one. Otherwise it builds a bare SkuDetails with
     * only the sku set, so payment still starts for products whose details never loaded.
     */
    override fun pay(context: Context, mPayment: Payment, listener: PurchaseCallback) {
        logger.debug("start pay product:${mPayment.productId}, orderId:${mPayment.orderId}")
        var skuDetails: SkuDetails? = skuDetailsMap[mPayment.productId]
        if (skuDetails == null) {
            logger.debug("no such sku :${mPayment.productId}, orderId:${mPayment.orderId}")
            skuDetails = SkuDetails()
            skuDetails.sku = mPayment.productId
        }

        // Stored before the Activity check, so a rejected call still replaces the previous
        // listener and payment.
        this.purchaseListener = listener
        this.payment = mPayment
        val bp =
            BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(mPayment.userId)
                .setObfuscatedProfileId(mPayment.orderId).build()
        // A context that is not an Activity fails through the listener and launches nothing.
        if (context !is Activity) {
            val msg = "pay context must be Activity, orderId:${mPayment.orderId}"
            listener.onFailed(Throwable(msg))
            return
        }
        logger.debug("start launchBillingFlow:${bp.obfuscatedProfileId}")
        // No result is returned here; it arrives later in purchasesUpdatedListener.
        billingClient!!.launchBillingFlow(context, bp)
    }


    /**
     * This method and the two activity lifecycle hooks below do nothing for this channel.
     */
    override fun onOutsidePayCallback(context: Context, data: Uri) {

    }

    override fun onActivityPause(activity: Activity) {

    }

    override fun onActivityResume(activity: Activity) {

    }


    //查询商品列表信息
    private fun querySkuDetails(skuList: List<String>) {
        logger.debug("querySkuDetails start:${skuList.size}")
        val skuDetailsParams = SkuDetailsParams.newBuilder()
        // Requests only inapp SKUs, the same type the recovery query uses.
        skuDetailsParams.setSkusList(skuList).setType("inapp")
        billingClient!!.querySkuDetailsAsync(skuDetailsParams.build()) { response, skuDetailsList ->
            onSkuDetailsResponse(
                response,
                skuDetailsList
            )
        }
    }

    private fun onSkuDetailsResponse(
        response: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        // A non-zero code only logs a warning and leaves the map unchanged.
        if (response.responseCode == 0) {
            if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                logger.debug("bill skuDetailsList is ok:" + skuDetailsList.size)
                // Cleared only after a non-empty response, so the map matches the last successful
                // non-empty query.
                skuDetailsMap.clear()
                for (skuDetails in skuDetailsList) {
                    if (skuDetails != null) {
                        skuDetailsMap[skuDetails.sku] = skuDetails
                        logger.debug("skuDetailsList add:" + skuDetails.sku)
                    }
                }
            } else {
                logger.debug("bill skuDetailsList is null")
            }
        } else {
            logger.warn("get error:" + response.debugMessage)
        }
    }

    /**
     * Chooses by response code: 0 reports each purchase, 1 reports a cancel, 10 only logs, and any
     * other code reports an internal error. Every report goes to the listener from the latest pay
     * call.
     */
    private fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        val code = billingResult.responseCode
        logger.debug("currentThread.name = " + Thread.currentThread().name)
        logger.debug("onPurchasesUpdated.code = $code")
        when (code) {
            0 -> {
                // A code of 0 with a null or empty list reports nothing to the callback.
                if (purchases != null && purchases.isNotEmpty()) {
                    for (purchase in purchases) {
                        val jsonObject = JSONObject()
                        jsonObject.put("purchaseToken", purchase.purchaseToken)
                        jsonObject.put("in_app_signature", purchase.signature)
                        jsonObject.put("order_id", purchase.orderId)
                        // productId comes from the saved payment, not from the purchase. The
                        // recovery path uses the purchase's first SKU instead.
                        jsonObject.put("productId", payment!!.productId)

                        logger.debug("支付成功, order_id:${purchase.orderId}")
                        // Each purchase in the list gets its own onSucceed call, each built from
                        // the same saved payment.
                        purchaseListener?.onSucceed(
                            com.renrinex.android.asdk.base.Purchase.create(
                                payment!!,
                                purchase.purchaseToken,
                                purchase.orderId,
                                jsonObject.toString()
                            )
                        )
                    }
                }
            }
            1 -> {
                logger.debug("支付取消")
                purchaseListener?.onFailed(
                    PaymentCanceledException(
                        payment?.orderId ?: "",
                        null
                    )
                )
                // Writes an empty string under KEY_ORDER_ID in preferences. The success branch
                // does not touch this key.
                PrefsUtils.putString(ASDKManager.app, KEY_ORDER_ID, "")
            }
            // Only logged, with no callback, so the caller gets an answer only from a later
            // update.
            10 -> {
                logger.debug("收银台启动")
            }
            else -> {
                logger.debug("支付失败:" + billingResult.debugMessage)
                purchaseListener?.onFailed(
                    PaymentChannelInternalError(
                        id,
                        Throwable(billingResult.debugMessage)
                    )
                )
                PrefsUtils.putString(ASDKManager.app, KEY_ORDER_ID, "")
            }
        }
    }

    companion object {
        /**
         * Preference key names. Only KEY_ORDER_ID is written in this class.
         */
        const val KEY_USER_ID = "userId"
        const val KEY_ORDER_ID = "orderId"
        const val KEY_CUSTOM_DATA = "customData"
        const val KEY_IN_APP_PURCHASE_DATA = "inAppPurchaseData"


        private val logger: Logger = LoggerFactory.getLogger("MiGlobalPayChannel")

        /**
         * Code 0 reports the SDK order id to the listener. Any other code wraps the code and debug
         * message in MiChannelPayException. The purchaseToken argument is not read.
         */
        private fun onConsumeResponse(
            purchase: com.renrinex.android.asdk.base.Purchase, listener: PurchaseConfirmListener,
            billingResult: BillingResult, purchaseToken: String?
        ) {
            if (billingResult.responseCode == 0) {
                logger.debug("确认成功，您可再次发起购买, token:" + purchase.token + ",orderId:" + purchase.orderId + ", productId:" + purchase.productId)
                listener.onSucceed(purchase.orderId)
            } else {
                listener.onFailed(MiChannelPayException(billingResult.responseCode, billingResult.debugMessage, Throwable(billingResult.debugMessage)))
            }
        }
    }
}
