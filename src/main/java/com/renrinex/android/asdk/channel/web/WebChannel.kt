/*
 * Runs a payment by opening its link in an in-app full-screen page, an in-app half-screen page or
 * any app that handles the link through ACTION_VIEW, then confirms the outcome by polling the
 * order status on the server. pay stores the payment and listener and resets the flags. Control
 * comes back either as a callback URI in onOutsidePayCallback or as an activity resume that asks
 * the user whether they paid; both lead to checkPaymentResult. currentPayment, payListener,
 * resultHandled and resultDialogShown are shared by these paths and are cleared by finishWithError
 * or by a successful check. pay must run first, since the callback and resume handlers do nothing
 * while no payment is pending.
 */
package com.renrinex.android.asdk.channel.web

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.ChannelConfig
import com.renrinex.android.asdk.base.OrderNotFoundException
import com.renrinex.android.asdk.base.PayFailedException
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseCallback
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.manager.DisplayLocale
import com.renrinex.android.asdk.core.manager.LocaleTags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.renrinex.android.asdk.channel.web.jsbridge.ApJsApi

class WebChannel : PaymentChannel, ASDKPublic {

    companion object {
        const val COMMON_STATUS_SUCCEED = "succeed"
        /**
         * A common callback carrying this status ends the payment as canceled without querying the
         * server.
         */
        const val COMMON_STATUS_CANCELED = "canceled"

        /** When set, the callback scheme uses this package name instead of the app's. */
        var DEBUG_PACKAGE_NAME_NAME: String? = null
    }

    override val id: Long
        get() = channelId

    private var channelId: Long = 0
    /**
     * Set once a callback URI has been acted on, so repeated callbacks and the resume prompt are
     * skipped until finishWithError or a successful check resets it.
     */
    private var resultHandled: Boolean = false

    /**
     * 当前正在支付的订单
     */
    private var currentPayment: Payment? = null


    /**
     * 当前订单支付监听器
     */
    private var payListener: PurchaseCallback? = null

    /**
     * 是否已经显示结果弹窗
     */
    private var resultDialogShown: Boolean = false

    /**
     * 使用内置浏览器或外置浏览器或半屏内置浏览器，默认使用外置浏览器
     */
    private var browserMode = "0"


    override fun init(channelId: Long, context: Context, params: ChannelConfig) {
        this.channelId = channelId
        // The value is turned into a string, so a missing key becomes "null". "1" selects
        // PayWebViewActivity and "2" the half-screen activity; any other value opens the link with
        // ACTION_VIEW.
        browserMode = "${params.customParams["useInnerBrowser"]}"
    }

    /**
     * Ignores the URI if no payment is pending, if its scheme is not the package name followed by
     * .asdkcallback, or if a callback was already handled. For example, host payermax with
     * status=CLOSED cancels at once, while any other status or host leads to a server check.
     */
    override fun onOutsidePayCallback(context: Context, data: Uri) {
        if (currentPayment == null) {
            return
        }
        // DEBUG_PACKAGE_NAME_NAME, when set, replaces context.packageName in the expected scheme.
        if (data.scheme != "${DEBUG_PACKAGE_NAME_NAME ?: context.packageName}.asdkcallback") {
            return
        }
        if (resultHandled) {
            return
        }
        if (data.host == "payermax") {
            val status = data.getQueryParameter("status")
            //如果订单状态为取消，则直接结束
            if (status == "CLOSED") {
                // finishWithError resets resultHandled to false but also clears currentPayment, so
                // later callbacks stop at the first check anyway.
                resultHandled = true
                finishWithError(PaymentCanceledException(currentPayment?.orderId ?: "", null))
                return
            }
            // The flag is set before the check starts, so a repeated callback or onActivityResume
            // cannot start a second check or prompt while this one polls.
            resultHandled = true
            checkPaymentResult(context)
        } else if (data.host == "common") {
            val status = data.getQueryParameter("status")
            //如果订单状态为取消，则直接结束
            if (status == COMMON_STATUS_CANCELED) {
                resultHandled = true
                finishWithError(PaymentCanceledException(currentPayment?.orderId ?: "", null))
                return
            }
            resultHandled = true
            checkPaymentResult(context)
        } else {
            // Any other host is treated as a finished attempt and checked on the server.
            resultHandled = true
            checkPaymentResult(context)
        }
    }

    override fun onActivityPause(activity: Activity) {
        LogUtil.logger.info("---DialogActivityTag----start---pay-----onActivityPause-${ASDKManager.isStartingPay}")
    }

    /**
     * If no callback URI has arrived when an activity resumes and no payment start is in progress,
     * the user is asked whether they paid. resultDialogShown keeps the prompt from reappearing on
     * every resume.
     */
    override fun onActivityResume(activity: Activity) {
        LogUtil.logger.info("---DialogActivityTag----start---pay-----onActivityResume-${ASDKManager.isStartingPay}")
        if (!ASDKManager.isStartingPay) {
            if (!resultDialogShown) {
                if (!resultHandled) {
                    resultDialogShown = true
                    showResultDialog(activity)
                }
            }
        }
    }

    /**
     * This channel has no extra confirmation step, so the order id is reported as confirmed right
     * away.
     */
    override fun confirmPurchase(
        purchase: Purchase, listener: PurchaseConfirmListener
    ) {
        listener.onSucceed(purchase.orderId)
    }

    /**
     * Records the payment and listener, resets both flags, picks a browser mode and starts the
     * matching activity or intent. The result arrives later through onOutsidePayCallback or
     * onActivityResume.
     */
    override fun pay(context: Context, payment: Payment, listener: PurchaseCallback) {
        LogUtil.logger.info("---start---pay----${ASDKManager.isStartingPay}, pay-url:${payment.payUrl}")
        if (payment.payUrl == null) {
            listener.onFailed(Exception("pay url is empty"))
            return
        }
        currentPayment = payment
        resultHandled = false
        resultDialogShown = false
        payListener = listener

        // A local copy lets the JSON case force mode 2 for this one payment without changing the
        // configured mode.
        var browserMode = browserMode
        //如果是adyen支付方式，则拼接json
        if (payment.payUrl!!.startsWith("{\"") and payment.payUrl!!.endsWith("\"}")) {
            // A payUrl wrapped as a JSON object is passed to the half-screen page through
            // ApJsApi.paymentJson, not opened as a link. This payment uses browserMode "2".
            browserMode = "2"
            ApJsApi.paymentJson.put("pay_url", payment.payUrl)
            ApJsApi.paymentJson.put("channelId", payment.channelId)
            ApJsApi.paymentJson.put("orderId", payment.orderId)
            ApJsApi.paymentJson.put("productId", payment.productId)
            ApJsApi.paymentJson.put("channelProductId", payment.channelProductId)
            ApJsApi.paymentJson.put("userId", payment.userId)
            ApJsApi.paymentJson.put(
                "language",
                LocaleTags.toTag(DisplayLocale.getDisplayLocale())
            )
            ApJsApi.paymentJson.put("country", DisplayLocale.getDisplayLocale().country)
            ApJsApi.paymentJson.put("customData", payment.customData)
            payment.useAdyenPay()

            // Price and unit come from ASDKManager.products. If the list is missing or lacks the
            // product, the listener gets a failure and no page is opened.
            val products = ASDKManager.products
            if (products == null || !products.containsKey(payment.productId)) {
                listener.onFailed(Exception("product id error:${payment.productId}"))
                return
            }
            val product = products[payment.productId]

            ApJsApi.paymentJson.put("price", product?.price ?: 0)
            ApJsApi.paymentJson.put("unit", product?.unit ?: "")

            LogUtil.logger.info("---start---pay----adyen, pay-url:${ApJsApi.paymentJson}")
        }
        if ("1" == browserMode) {
            val uri = Uri.parse(payment.payUrl)
            val intent = Intent(context, PayWebViewActivity::class.java)
            intent.data = uri
            // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK. An
            // Activity context keeps the page in its own task.
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } else if ("2" == browserMode) {
            val uri = Uri.parse(payment.payUrl)
            val intent = Intent(context, PayWebViewHalfScreenActivity::class.java)
            intent.data = uri
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)

        } else {
            val uri = Uri.parse(payment.payUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // In this branch the flag is added for every context type.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)

        }
    }

    /**
     * Polls queryOrderInfo up to queryOrderStatusMaxTimes while a progress dialog shows. Status 4
     * reports a Purchase and clears state, status 3 fails with PayFailedException, and other
     * statuses or exceptions lead to the next attempt. When the attempts run out, a dialog offers
     * a retry, which calls this method again, or a cancel.
     */
    private fun checkPaymentResult(context: Context) {
        val payment = currentPayment
        if (payment == null) {
            // With no pending payment the error goes through finishWithError, which reaches a
            // listener only if one is still set.
            finishWithError(OrderNotFoundException("null"))
            return
        }
        // Runs on the main thread so the dialogs can be shown; only the query itself switches to
        // IO.
        CoroutineScope(Dispatchers.Main).launch {
            // A finishing activity cannot host the progress dialog, so the payment fails at once.
            if ((context is Activity) && context.isFinishing) {
                finishWithError(PayFailedException(payment.orderId))
                return@launch
            }
            val waitingDialog = ProgressDialog.show(
                context, null, context.getString(R.string.web_channel_checking_payment_result),
                true, false
            )
            val maxTimes = ASDKManager.queryOrderStatusMaxTimes
            val intervals = ASDKManager.orderStatusQueryIntervals
            // The wait before attempt i is intervals[i-1], capped at the last index. With
            // intervals [1000, 2000] and maxTimes 4, the waits are 1000, 2000, 2000 and 2000 ms.
            // If maxTimes is below 1 the range is empty and the not-found dialog shows at once.
            for (i in 1..maxTimes) {
                delay(
                    intervals[
                        (i - 1).coerceAtMost(
                            intervals.lastIndex
                        )
                    ].toLong()
                )
                try {
                    LogUtil.debug("--queryOrderInfo--", "------start------orderId:" + payment.orderId)
                    val orderInfo = withContext(Dispatchers.IO) {
                        ASDKManager.queryOrderInfo(payment.orderId)
                    }
                    LogUtil.debug("--queryOrderInfo--", "------get------orderId status:" + orderInfo.status)
                    // Status 4 counts as paid. The Purchase takes order, product, user, price and
                    // channel from currentPayment and fills the other positions with empty strings
                    // and 1.
                    if (orderInfo.status == 4) {
                        payListener?.onSucceed(
                            Purchase(
                                currentPayment?.orderId ?: "",
                                currentPayment?.productId ?: "",
                                currentPayment?.userId ?: "",
                                currentPayment?.price ?: "",
                                "",
                                currentPayment?.channelId ?: 0,
                                "",
                                1,
                                channelExtraData = null,
                                createTime = System.currentTimeMillis()
                            )
                        )
                        // State is cleared after the listener call, as finishWithError does, so
                        // the next pay starts fresh.
                        payListener = null
                        currentPayment = null
                        resultDialogShown = false
                        resultHandled = false
                        waitingDialog.dismiss()
                        return@launch
                    }
                    // Status 3 is a failed payment. The dialog is dismissed only when the context
                    // is not a finishing activity.
                    if (orderInfo.status == 3) {
                        finishWithError(PayFailedException(payment.orderId))
                        if ((context is Activity) && context.isFinishing) {
                            return@launch
                        }
                        waitingDialog.dismiss()
                        return@launch
                    }
                } catch (ignore: Exception) {
                    //ignore
                }
            }
            if ((context is Activity) && context.isFinishing) {
                return@launch
            }
            // Reached after every attempt ended without status 3 or 4. Retry starts a fresh
            // polling round, and cancel ends the payment with PaymentCanceledException.
            waitingDialog.dismiss()
            AlertDialog.Builder(context)
                .setTitle(R.string.sorry)
                .setMessage(R.string.web_channel_payment_result_not_found)
                .setPositiveButton(R.string.retry) { _, _ ->
                    checkPaymentResult(context)
                }.setNegativeButton(R.string.cancel) { _, _ ->
                    finishWithError(PaymentCanceledException(payment.orderId, null))
                }.setCancelable(false)
                .show().apply {
                    setCanceledOnTouchOutside(false)
                }
        }
    }

    /**
     * Asks whether the user finished paying: yes checks the server and no moves to the give-up
     * prompt. Nothing shows if the activity is finishing or no payment is pending.
     */
    private fun showResultDialog(activity: Activity) {
        if (activity.isFinishing) {
            return
        }
        if (currentPayment == null) {
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.web_channel_result_dialog_title)
            .setMessage(R.string.web_channel_result_dialog_content)
            .setPositiveButton(R.string.yes) { _, _ ->
                checkPaymentResult(activity)
            }
            .setNegativeButton(R.string.no) { _, _ ->
                showGiveUpDialog(activity)
            }
            .setCancelable(false)
            .show().apply {
                setCanceledOnTouchOutside(false)
            }

    }


    /**
     * Confirms giving up: yes cancels the payment and no returns to the result prompt. The user
     * moves between the two dialogs until one outcome is chosen.
     */
    private fun showGiveUpDialog(activity: Activity) {
        if (activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.web_channel_give_up_dialog_title)
            .setMessage(R.string.web_channel_give_up_dialog_content)
            .setPositiveButton(R.string.yes) { _, _ ->
                finishWithError(PaymentCanceledException(currentPayment?.orderId ?: "", null))
            }
            .setNegativeButton(R.string.no) { _, _ ->
                showResultDialog(activity)
            }
            .show().apply {
                setCanceledOnTouchOutside(false)
                // Set on the shown dialog, this keeps back presses from closing it, as the builder
                // setting does in showResultDialog.
                setCancelable(false)
            }
    }


    /**
     * Reports the error, then clears the pending payment, the listener and both flags so the
     * channel is ready for the next pay. A later call after the listener is cleared reports
     * nothing.
     */
    private fun finishWithError(e: Throwable) {
        payListener?.onFailed(e)
        currentPayment = null
        payListener = null
        resultDialogShown = false
        resultHandled = false
    }

    /**
     * Empty: this channel recovers no purchases here.
     */
    override fun checkPurchasesNeedRecover() {}

}
