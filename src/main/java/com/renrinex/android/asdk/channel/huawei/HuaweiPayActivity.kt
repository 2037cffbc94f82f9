/*
 * Runs one Huawei in-app purchase on screen: the caller sets the companion's channel, payment and
 * callback before starting the activity, and onCreate asks the IAP client whether the environment
 * is ready. A ready environment leads to startPurchase, which requests a consumable purchase
 * intent and opens its resolution as request 12001, whose result arrives in onActivityResult. A
 * missing sign-in is resolved as request 12000, and a successful sign-in restarts the purchase.
 * Outcomes go to the callback, after which the activity finishes.
 */
package com.renrinex.android.asdk.channel.huawei

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.util.IapClientHelper
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseCallback
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.R
import org.json.JSONObject

internal class HuaweiPayActivity : Activity() {

    /**
     * Created once, at construction, from ASDKManager.app wrapped in AppidContextWrapper rather
     * than from the activity.
     */
    private val iapClient = Iap.getIapClient(AppidContextWrapper(ASDKManager.app))
    private val loading by lazy { findViewById<ProgressBar>(R.id.loading) }

    /**
     * Static handoff from the caller; a second launch before finish overwrites the values the
     * first one reads.
     */
    companion object {
        @JvmField
        var channel: HuaweiChannel? = null

        @JvmField
        var payment: Payment? = null

        @JvmField
        var callback: PurchaseCallback? = null

        /**
         * These handlers take the activity as an argument and call back into its private methods.
         */
        private fun onEnvCanceled(activity: HuaweiPayActivity) {
            activity.cancelPayment()
        }

        /**
         * Only a not-signed-in IapApiException that offers a resolution starts the sign-in screen;
         * every other failure is reported and the activity closes.
         */
        private fun onEnvFailure(activity: HuaweiPayActivity, e: Exception) {
            if (e is IapApiException) {
                val status = e.status
                // Not signed in: let the user sign in first, the result comes back as request 12000
                if (status.statusCode == OrderStatusCode.ORDER_HWID_NOT_LOGIN && status.hasResolution()) {
                    status.startResolutionForResult(activity, 12000)
                    return
                }
            }

            activity.reportFailure(e)
            activity.finish()
        }

        private fun onEnvReady(activity: HuaweiPayActivity, result: IsEnvReadyResult) {
            activity.startPurchase()
        }

        /**
         * Without a resolution there is no checkout to show, so the intent's return code and
         * message are reported as a HuaweiChannelPayException.
         */
        private fun onPurchaseIntent(activity: HuaweiPayActivity, result: PurchaseIntentResult) {
            val status = result.status
            val resolution = status.hasResolution()
            if (resolution) {
                status.startResolutionForResult(activity, 12001)
            } else {
                activity.reportFailure(
                    HuaweiChannelPayException(
                        result.returnCode,
                        result.errMsg,
                        null
                    )
                )
            }
        }

        private fun onPurchaseIntentFailure(activity: HuaweiPayActivity, e: Exception) {
            activity.reportFailure(e)
        }
    }

    /**
     * After super.finish, payment and callback are cleared, so any later report finds a null
     * callback and is dropped; channel stays set.
     */
    override fun finish() {
        super.finish()
        payment = null
        callback = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            12000 -> {
                // Sign-in closed without a result: the purchase is cancelled.
                if (data == null) return cancelPayment()
                if (IapClientHelper.parseRespCodeFromIntent(data) == OrderStatusCode.ORDER_STATE_SUCCESS) {
                    startPurchase()
                } else {
                    // reportFailure wraps this again, so the callback receives an internal error
                    // whose cause is itself a PaymentChannelInternalError.
                    reportFailure(
                        PaymentChannelInternalError(
                            channel?.id ?: -1L, IllegalStateException("login failed")
                        )
                    )
                }
            }

            12001 -> {
                val purchaseResultInfo = iapClient.parsePurchaseResultInfoFromIntent(data)
                val returnCode = purchaseResultInfo.returnCode
                val errMsg = purchaseResultInfo.errMsg

                when (returnCode) {
                    OrderStatusCode.ORDER_STATE_SUCCESS -> {
                        // The payment is read again here because the purchase record is built from
                        // it.
                        val pay = payment ?: return reportFailure(IllegalStateException("Payment is null"))
                        // The purchase data is parsed only for its order ID; the raw JSON string
                        // and its signature go into the Purchase unchanged.
                        val inAppPurchaseData = InAppPurchaseData(purchaseResultInfo.inAppPurchaseData)
                        callback?.onSucceed(
                            Purchase.create(
                                pay,
                                purchaseResultInfo.inAppDataSignature,
                                inAppPurchaseData.orderID,
                                purchaseResultInfo.inAppPurchaseData
                            )
                        )
                        finish()
                    }

                    // A user cancel becomes PaymentCanceledException rather than an internal
                    // error.
                    OrderStatusCode.ORDER_STATE_CANCEL -> {
                        cancelPayment()
                    }

                    else -> {
                        // Any other return code is passed on with its message.
                        reportFailure(HuaweiChannelPayException(returnCode, errMsg, null))
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_huawei_pay)

        checkEnvironment()
    }

    private fun checkEnvironment() {
        // The environment check runs only when a payment is present.
        payment ?: return reportFailure(IllegalStateException("Payment is null"))

        iapClient.isEnvReady()
            .addOnCanceledListener { onEnvCanceled(this) }
            .addOnFailureListener { e -> onEnvFailure(this, e) }
            .addOnSuccessListener { result -> onEnvReady(this, result) }
    }

    private fun startPurchase() {
        val pay = payment ?: return reportFailure(IllegalStateException("Payment is null"))

        // With orderId "A1", userId "u1" and empty customData, the payload is
        // {"orderId":"A1","userId":"u1"}; customData is added only when non-empty.
        val developerPayload = JSONObject().apply {
            put("orderId", pay.orderId)
            put("userId", pay.userId)
            if (!pay.customData.isNullOrEmpty()) {
                put("customData", pay.customData)
            }
        }

        val req = PurchaseIntentReq().apply {
            productId = pay.channelProductId
            // Every purchase is requested as a consumable in-app product.
            priceType = IapClient.PriceType.IN_APP_CONSUMABLE
            setDeveloperPayload(developerPayload.toString())
        }

        iapClient.createPurchaseIntent(req)
            .addOnSuccessListener { o -> onPurchaseIntent(this, o) }
            .addOnFailureListener { e -> onPurchaseIntentFailure(this, e) }
    }

    private fun cancelPayment() {
        // The cancel exception carries the order ID, or an empty string when no payment is set.
        callback?.onFailed(PaymentCanceledException(payment?.orderId ?: "", null))
        finish()
    }

    private fun reportFailure(e: Throwable) {
        callback?.onFailed(
            PaymentChannelInternalError(
                channelId = channel?.id ?: -1L,
                cause = e
            )
        )

        finish()
    }

    /**
     * Not calling super means the back key does not close the activity; it ends only through the
     * finish calls above.
     */
    override fun onBackPressed() {
        // Nothing To Do
    }
}
