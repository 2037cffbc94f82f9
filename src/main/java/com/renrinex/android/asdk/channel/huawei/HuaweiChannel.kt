/*
 * Connects the SDK's payment-channel interface to Huawei in-app purchases. init stores the channel
 * id and the configured app_id, then queries owned purchases; each returned item is rebuilt as a
 * Purchase and handed to ASDKManager.tryRecoverPurchases. pay puts the channel, payment and
 * callback into HuaweiPayActivity's static fields and starts that activity. confirmPurchase
 * consumes the purchase token kept in channelExtraData and reports the outcome to the listener.
 * Every Iap client is built on a context wrapped in AppidContextWrapper, so these calls carry the
 * stored appId.
 */
package com.renrinex.android.asdk.channel.huawei

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.ChannelConfig
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseCallback
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory

import org.json.JSONObject

internal class HuaweiChannel : PaymentChannel, ASDKPublic {

    /**
     * Returns channelId, which stays 0 until init has run.
     */
    override val id: Long get() = channelId

    // Lifecycle.
    override fun onActivityPause(activity: Activity) {}
    override fun onActivityResume(activity: Activity) {}

    companion object {

        /**
         * One shared fallback when a developerPayload fails to parse; optString on it yields ""
         * for any key.
         */
        private val EMPTY_JSON = JSONObject()
        private const val KEY_IN_APP_PURCHASE_DATA = "inAppPurchaseData"
        private const val KEY_ORDER_ID = "orderId"
        private const val KEY_USER_ID = "userId"
        private const val KEY_CUSTOM_DATA = "customData"
        /**
         * Set by init from the custom param app_id, or "" when that param is absent.
         */
        internal var appId = ""

        // Wrap context by using AppId
        private fun Context.wrap(): Context {
            return AppidContextWrapper(this)
        }

        internal fun onConsumeSucceeded(
            listener: PurchaseConfirmListener,
            purchase: Purchase,
            result: ConsumeOwnedPurchaseResult,
        ) {
            listener.onSucceed(purchase.orderId)
        }

        /**
         * An IapApiException becomes a HuaweiChannelPayException carrying its status code and
         * status error string; any other exception reaches the listener unchanged.
         */
        internal fun onConsumeFailed(
            listener: PurchaseConfirmListener,
            e: Exception
        ) {
            if (e is IapApiException) {
                val status = e.status
                listener.onFailed(
                    HuaweiChannelPayException(
                        e.statusCode,
                        status.errorString,
                        e,
                    )
                )
            } else {
                listener.onFailed(e)
            }
        }

        private fun handleOwnedPurchases(
            channel: HuaweiChannel,
            result: OwnedPurchasesResult,
        ) {
            // The raw purchase string at index i is paired with inAppSignature[i] as its token.
            // The raw string is kept as channelExtraData, which lets confirmPurchase read
            // purchaseToken from it later.
            val recoveredPurchaseList = result.inAppPurchaseDataList.mapIndexed { index, data ->
                val inAppPurchaseData = InAppPurchaseData(data)
                // A developerPayload that is not JSON yields an empty object, so orderId and
                // userId become "".
                val customData = try {
                    JSONObject(inAppPurchaseData.developerPayload)
                } catch (e: Exception) {
                    EMPTY_JSON
                }
                // The Purchase's userId field is filled from the payload's userId entry.
                Purchase(
                    orderId = customData.optString(KEY_ORDER_ID) ?: "",
                    productId = inAppPurchaseData.productId,
                    userId = customData.optString(KEY_USER_ID) ?: "",
                    price = "",
                    token = result.inAppSignature[index],
                    channelId = channel.id,
                    channelOrderId = inAppPurchaseData.orderID,
                    0,
                    channelExtraData = data,
                    createTime = System.currentTimeMillis(),
                )
            }
            // All rebuilt purchases are passed in one call, including when the list is empty.
            ASDKManager.tryRecoverPurchases(channel, recoveredPurchaseList)
        }

        /**
         * On a failed query the failure is only logged, and no recovery is attempted in this call.
         */
        private fun logGetPurchasesFailure(e: Exception) {
            e.printStackTrace()
            LOG.error("getPurchases failed", e)
        }

        private val LOG = LoggerFactory.getLogger("HuaweiChannel")

    }

    override fun checkPurchasesNeedRecover() {
        // priceType 0 requests consumable products in Huawei IAP, so only owned purchases of that
        // type come back. Inside the listeners, this refers to the HuaweiChannel.
        OwnedPurchasesReq().apply {
            priceType = 0
        }.let { req ->
            Iap.getIapClient(ASDKManager.app.wrap())
                .obtainOwnedPurchases(req)
                .addOnSuccessListener { result -> handleOwnedPurchases(this, result) }
                .addOnFailureListener { e -> logGetPurchasesFailure(e) }
        }

    }

    override fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener) {
        // A null channelExtraData becomes "". That empty string fails to parse, so the listener
        // fails before Huawei is called. Valid JSON without a purchaseToken key yields "" as the
        // token.
        val purchaseToken = try {
            JSONObject(purchase.channelExtraData ?: "").optString("purchaseToken") ?: ""
        } catch (e: Exception) {
            return listener.onFailed(e)
        }
        val req = ConsumeOwnedPurchaseReq().apply {
            this.purchaseToken = purchaseToken
        }
        // On success the listener receives the SDK's own orderId, not Huawei's channelOrderId.
        Iap.getIapClient(ASDKManager.app.wrap())
            .consumeOwnedPurchase(req)
            .addOnSuccessListener { result -> onConsumeSucceeded(listener, purchase, result) }
            .addOnFailureListener { e -> onConsumeFailed(listener, e) }
    }

    private var channelId: Long = 0L

    // Interface.
    override fun init(channelId: Long, context: Context, channelConfig: ChannelConfig) {
        // channelId and appId are set before the recovery check, because the recovered purchases
        // read channel.id and the wrapped context reads appId.
        this.channelId = channelId
        // 获取应用标识
        appId = channelConfig.customParams["app_id"]?.toString() ?: ""
        // 检查需要恢复的购买
        checkPurchasesNeedRecover()
    }

    override fun onOutsidePayCallback(context: Context, data: Uri) {
        /* N/A */
    }

    override fun pay(context: Context, payment: Payment, listener: PurchaseCallback) {

        context.wrap().apply {
            // HuaweiPayActivity reads its payment data from these static fields, so they are
            // filled before the activity starts and hold only one payment at a time.
            HuaweiPayActivity.channel = this@HuaweiChannel
            HuaweiPayActivity.payment = payment
            HuaweiPayActivity.callback = listener

            val intent = Intent(this, HuaweiPayActivity::class.java)
            if (this !is Activity) {
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            this.startActivity(intent)

        }

    }




}
