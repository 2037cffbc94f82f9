/*
 * Sends payment-flow analytics events through DatongReport. Each report method builds a parameter
 * map, usually starting with the error fields from fillErrorInfo, then adds order, product and
 * channel identifiers and passes it to reportEventAsync under a fixed event name. The first access
 * to the object runs its initializer. That records the start time, registers the foreground and
 * background listeners and starts the heartbeat loop, so these happen once.
 */
package com.renrinex.android.asdk.core.report

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.manager.ASDKAppLifecycleManager
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.report.ReportErrorUtils.fillErrorInfo
import com.renrinex.android.asdk.core.report.datong.DatongReport
import com.renrinex.android.asdk.core.utils.RetryMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PaymentReporter {

    /**
     * Epoch seconds captured when the object initializes; reportHeartbeat subtracts it from the
     * current time, so a heartbeat sent 120 seconds later carries duration 120.
     */
    val startTimeSeconds = System.currentTimeMillis() / 1000

    init {
        ASDKAppLifecycleManager.addForegroundListener(AppForegroundListener())
        val backgroundListener = AppBackgroundListener()
        ASDKAppLifecycleManager.logger.info(
            "addOutListener callback len: {}. addIsBackgroundListen {}",
            ASDKAppLifecycleManager.backgroundListeners.size,
            backgroundListener
        )
        if (!ASDKAppLifecycleManager.backgroundListeners.contains(backgroundListener)) {
            ASDKAppLifecycleManager.backgroundListeners.add(backgroundListener)
        }
        // 启动协程, 立即上报一次心跳, 之后每 60 秒上报一次
        CoroutineScope(Dispatchers.IO).launch {
            // The scope is created here and stored nowhere, so nothing in this object cancels the
            // loop; it keeps running on the IO dispatcher for as long as the process lives.
            reportHeartbeat()
            while (true) {
                delay(60 * 1000L)
                reportHeartbeat()
            }
        }
    }

    /**
     * 拉取渠道列表 返回 给SDK  上报
     */
    fun reportGetPayChannelList(payChannelListRsp: GetPayListRsp?, e: Throwable?) {
        // linkedMapOf keeps insertion order, so the error fields written by fillErrorInfo come
        // first in every map built this way.
        val reportParams = linkedMapOf<String, Any>()

        reportParams.fillErrorInfo(e)
        // Zero when either the response or its channel list is null.
        reportParams["channels_size"] = payChannelListRsp?.channels?.size ?: 0
        // The two list keys are added only when a response exists; a null or empty channel list
        // gives an empty string for both.
        payChannelListRsp?.let {
            // Class names are sorted before toString so the value does not depend on the order in
            // the response, e.g. channels B then A yield "[A, B]".
            reportParams["pay_channel_class_name_list"] = ApplicationHolder.app?.let { app ->
                if (payChannelListRsp.channels.isNullOrEmpty()) "" else payChannelListRsp.channels.map { it.className }.sorted()
                    .toString()
            } ?: ""
            // Ids are sorted the same way, so two reports for the same set of channels produce the
            // same string.
            reportParams["pay_channel_channel_id_list"] = ApplicationHolder.app?.let { app ->
                if (payChannelListRsp.channels.isNullOrEmpty()) "" else payChannelListRsp.channels.map { it.id }.sorted()
                    .toString()
            } ?: ""
        }

        DatongReport.reportEventAsync("get_pay_channel_list", reportParams)
    }

    /**
     * 创建订单结果
     */
    fun reportCreateOrderResult(
        orderId: String,
        productId: String,
        payChannelId: String,
        e: Throwable?
    ) {
        val reportParams = linkedMapOf<String, Any>()
        // A null e records success: return_code "0", an empty error_msg and an empty error_stack.
        reportParams.fillErrorInfo(e)
        reportParams["order_id"] = orderId
        reportParams["product_id"] = productId
        reportParams["pay_channel_id"] = payChannelId
        DatongReport.reportEventAsync("create_order_result", reportParams)
    }

    /**
     * 准备开始 调用内购事件
     */
    fun reportStartConfirmPurchase(orderId: String, payChannelId: String, e: Throwable?) {
        val reportParams = linkedMapOf<String, Any>()
        reportParams.fillErrorInfo(e)

        reportParams["order_id"] = orderId
        reportParams["pay_channel_id"] = payChannelId

        DatongReport.reportEventAsync("start_confirm_purchase", reportParams)
    }

    /***
     * ASDK 初始化结果
     */
    fun reportAsdkInitResult(e: Throwable?) {
        // fillErrorInfo returns the map it fills, so it can be chained straight onto the
        // constructor here and in the other init reports.
        val reportParams = linkedMapOf<String, Any>().fillErrorInfo(e)

        DatongReport.reportEventAsync("asdk_init_result", reportParams)
    }

    /**
     * channel 初始化结果
     */
    fun reportChannelInitResult(className: String, payChannelId: String, e: Throwable?) {
        val reportProperties = linkedMapOf<String, Any>().fillErrorInfo(e)
        reportProperties["pay_channel_class_name"] = className
        reportProperties["pay_channel_id"] = payChannelId
        DatongReport.reportEventAsync("channel_init_result", reportProperties)
    }

    /**
     * 拉取 渠道商品列表结果
     */
    fun reportGetProducts(skuList: List<String>, productRsp: GetProductRsp?, e: Throwable?) {
        val reportParams = linkedMapOf<String, Any>()
        reportParams.fillErrorInfo(e)
        // The requested SKUs are sorted into one string, e.g. [b, a] becomes "[a, b]".
        reportParams["request_list"] = skuList.sorted().toString()
        // result_size and result_products_list appear only when products is non-empty; a null
        // response or empty products leaves just the error fields and request_list.
        if (!productRsp?.products.isNullOrEmpty()) {
            reportParams["result_size"] = productRsp?.products?.size!!
            // products is a map, so the ids are read from its values before sorting.
            reportParams["result_products_list"] =
                productRsp.products.map { it.value.id }.sorted().toString()
        }

        DatongReport.reportEventAsync("get_products", reportParams)
    }


    /**
     * 内购结果 附带未确认的订单列表
     * @param orderId   订单id
     * @param payChannelId 渠道id
     * @param e   错误信息  null 表示成功
     * @param unconfirmedOrders 未确认的订单列表
     */
    fun reportPurchaseResult(
        orderId: String, productId: String,payChannelId: String,  e: Throwable? = null,
        unconfirmedOrders  : String  = ""
    ) {
        val reportParams = linkedMapOf<String, Any>()
        reportParams.fillErrorInfo(e)
        reportParams["order_id"] = orderId
        reportParams["product_id"] = productId
        reportParams["pay_channel_id"] = payChannelId
        // Defaults to an empty string, so this key is present even when no unconfirmed orders are
        // passed.
        reportParams["unconfirmed_order_list"] = unconfirmedOrders


        DatongReport.reportEventAsync("purchase_result", reportParams)

    }


    /**
     * 支付结果
     */
    fun reportPaymentResult(
        orderId: String, productId: String,payChannelId: String,  e: Throwable? = null
    ) {
        val reportParams = linkedMapOf<String, Any>()
        reportParams.fillErrorInfo(e)
        reportParams["order_id"] = orderId
        reportParams["product_id"] = productId
        reportParams["pay_channel_id"] = payChannelId

        DatongReport.reportEventAsync("payment_result", reportParams)

    }


    /**
     * 启动验证 结果
     */
    fun reportVerifyStartResult(
        orderId: String,
        productId: String,
        source: RetryMode,
        payChannelId: String,
        channelOrderId: String,
        e: Throwable? = null
    ) {
        val reportParams = linkedMapOf<String, Any>()
        reportParams.fillErrorInfo(e)
        reportParams["order_id"] = orderId
        reportParams["product_id"] = productId
        // The RetryMode constant is sent by its enum name as a string.
        reportParams["source"] = source.name
        reportParams["pay_channel_id"] = payChannelId
        reportParams["channel_order_Id"] = channelOrderId

        DatongReport.reportEventAsync("verify_start_result", reportParams)
    }

    /**
     * 验证 结果
     */
    fun reportVerifyResult(
        orderId: String, productId: String,source: RetryMode, payChannelId: String, payStatus: Int?, e: Throwable? = null
    ) {
        val reportParams = linkedMapOf<String, Any>()
        reportParams.fillErrorInfo(e)
        reportParams["order_id"] = orderId
        reportParams["product_id"] = productId
        reportParams["source"] = source.name
        reportParams["pay_channel_id"] = payChannelId
        // Map values cannot be null here, so a missing status is sent as an empty string rather
        // than leaving the key out.
        reportParams["pay_status"] = payStatus ?: ""

        DatongReport.reportEventAsync("verify_result", reportParams)
    }

    /**
     * 确认订单 结果
     */
    fun reportSdkConfirmPurchaseResult(purchase: Purchase, source: RetryMode, e: Throwable? = null) {
        val reportParams = linkedMapOf<String, Any>()
        reportParams.fillErrorInfo(e)
        // The identifiers come from the Purchase object itself rather than from separate
        // parameters.
        reportParams["order_id"] = purchase.orderId
        reportParams["source"] = source.name
        reportParams["product_id"] = purchase.productId
        reportParams["pay_channel_id"] = purchase.channelId

        DatongReport.reportEventAsync("sdk_confirm_purchase_result", reportParams)
    }

    /**
     * 初始化 context 结果
     */
    fun reportInitContextResult(e: Throwable?) {
        val reportProperties = linkedMapOf<String, Any>()
            .fillErrorInfo(e)
        DatongReport.reportEventAsync("init_context_result", reportProperties)
    }

    /**
     * 订单恢复结果
     */
    fun reportOrderRecover(orderId: String, recoveredStatus: Int, returnCode : String = "", errMsg  : String = "") {
        // Unlike the other result reports this skips fillErrorInfo: return_code and error_msg are
        // sent as given, defaulting to empty strings, and no error_stack key is sent.
        DatongReport.reportEventAsync(
            "order_recover", mutableMapOf(
                "order_id" to orderId,
                "return_code" to returnCode,
                "recovered_status" to recoveredStatus,
                "error_msg" to errMsg
            )
        )
    }

    /**
     * SDK 心跳事件上报, 附带 SDK 启动以来的秒数
     */
    fun reportHeartbeat() {
        val reportParams = linkedMapOf<String, Any>()
        // Both times are truncated to whole seconds before subtracting, so the duration can differ
        // from the true elapsed time by up to one second.
        reportParams["duration"] = System.currentTimeMillis() / 1000 - startTimeSeconds

        DatongReport.reportEventAsync("heartbeat", reportParams)
    }

    /**
     * 启动支付页面结果
     */
    fun reportChannelPayPageLaunch(payChannelId: Long, returnCode: String, costTime: Long) {

        // Also built without fillErrorInfo, and the channel id is a Long here, unlike the String
        // payChannelId parameters of the other methods.
        DatongReport.reportEventAsync(
            "channel_pay_page_launch_result",
            mutableMapOf(
                "return_code" to returnCode,
                "pay_channel_id" to payChannelId,
                "cost_time" to costTime
            )
        )
    }

    /**
     * 上报Store 弹窗点击
     *
     * @param isPositive 是否点击了确定按钮
     */
    fun reportStoreLaunchDialogClick(isPositive: Boolean) {

        // click_type is 0 for the positive button and 1 otherwise; the target package name is a
        // fixed constant.
        DatongReport.reportEventAsync(
            "store_launch_dialog_click",
            mutableMapOf(
                "target_package_name" to "ru.vk.store",
                "click_type" to (if (isPositive) 0 else 1),
            )
        )
    }

}
