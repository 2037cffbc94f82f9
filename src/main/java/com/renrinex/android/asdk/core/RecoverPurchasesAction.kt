/*
 * Rebuilds local records for purchases whose orders are missing from the PurchaseStore database.
 * It looks the orderIds up locally, then queries the server in one batch for the missing orders,
 * retrying with delays. For each such order it reports it as local-only, launches a confirm retry
 * for status 3, or saves it with a verify status. It ends by resubmitting purchases needing
 * verification and confirming all purchases in retry mode.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.net.entity.OrderInfo
import com.renrinex.android.asdk.core.report.ReportErrorUtils.getErrorCode
import com.renrinex.android.asdk.core.report.ReportErrorUtils.getErrorMessage
import com.renrinex.android.asdk.core.report.PaymentReporter
import com.renrinex.android.asdk.core.utils.RetryMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.renrinex.android.asdk.base.PaymentChannel

class RecoverPurchasesAction(
    private val orderIds: List<String>,
    private val purchases: List<Purchase>,
    private val channel: PaymentChannel
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    val database = PurchaseStore.database
    // Throws IllegalArgumentException while the store has no database, and smart-casts database to
    // non-null below.
    require(database != null)
    val dbPurchases =
      database.purchaseDao().listPurchasesByIds(orderIds)
        .associateBy { purchase ->
          purchase.orderId
        }.mapValues { it.value.toPurchase() }

    // Purchases missing from the local database
    val needQueryOrderPurchases = ArrayList<Purchase>()

    purchases
      .filter {
        // A purchase whose orderId was not among orderIds never matches a row, so it always lands
        // here.
        dbPurchases[it.orderId] == null
      }.forEach {
        ASDKManager.log.info(" MiGlobalPayChannel tryRecoverPurchases:${it.orderId}, dbPurchase not found")
        needQueryOrderPurchases.add(it)
      }

    val maxQueryTimes = ASDKManager.queryOrderStatusMaxTimes
    var needVerify = false
    var queryOrderInfos: Map<String, OrderInfo>? = null
    var error: Throwable? = null
    var queryTimes = 0
    // With maxQueryTimes at zero or below the loop never runs, so the failure below is reported
    // with an empty message.
    while (queryTimes < maxQueryTimes) {
      try {
        queryOrderInfos =
          ASDKManager.batchQueryOrderInfo(needQueryOrderPurchases.map { it.orderId })
        break
      } catch (e: Throwable) {
        error = e
        ASDKManager.log.error("MiGlobalPayChannel query order info failed", e)
      }

      val intervals = ASDKManager.orderStatusQueryIntervals
      // Cycles through the intervals, and also waits after the last failed try. With intervals
      // [1000, 3000] the waits are 1000, 3000, 1000. An empty list throws ArithmeticException.
      delay(intervals[queryTimes % intervals.size].toLong())
      queryTimes++
    }

    val queryOrderInfo = queryOrderInfos

    // Only the last caught error is reported, and nothing is saved or confirmed.
    if (queryOrderInfo == null) {
      PaymentReporter.reportOrderRecover(
        "all",
        -1,
        "QueryOrderInfoFailed",
        error?.message ?: ""
      )
      return
    }

    for (p in needQueryOrderPurchases) {
      val orderInfo = queryOrderInfo[p.orderId]
      if (orderInfo == null) {
        PaymentReporter.reportOrderRecover(p.orderId, -1, "OrderLocalOnly")
      } else if (orderInfo.status == 3) {
        scope.launch { RetryPurchaseAction(p)() }
        PaymentReporter.reportOrderRecover(
            p.orderId,
            -1,
            "SDKPaidButServerPayFailed"
        )
      } else {
        try {
          var verifyStatus: Int
          // Status 1 is saved only when the channel is unknown or its own verifyStatus is not 1.
          // That also triggers resubmission after the loop, and every other case saves 2.
          if (orderInfo.verifyStatus == 1) {
            val channelInfo =
              ASDKManager.getChannelInfoById(channel.id)
            if (channelInfo == null || channelInfo.verifyStatus != 1) {
              needVerify = true
              verifyStatus = 1
            } else verifyStatus = 2
          } else verifyStatus = 2
          PurchaseStore.savePurchase(
            ASDKManager.fillPurchaseByOrderInfo(p, orderInfo, channel.id),
            verifyStatus
          )
          PaymentReporter.reportOrderRecover(
            p.orderId,
            verifyStatus
          )
        } catch (e: Throwable) {
          // A failure affects only this order, and the loop moves on to the next one.
          ASDKManager.logError("rebuild order database failed.")
          PaymentReporter.reportOrderRecover(
            p.orderId,
            -1,
            getErrorCode(e),
            getErrorMessage(e)
          )
        }
      }
    }
    if (needVerify) ASDKManager.resubmitNeedVerifyPurchases()
    // Runs even when no purchase needed a server query.
    ASDKManager.confirmAllPurchases(RetryMode.Retry)
  }

}
