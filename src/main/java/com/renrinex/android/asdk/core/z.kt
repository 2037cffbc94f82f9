/*
 * Builds string maps of debug data for inspection. Each public method returns an empty map unless
 * ExampleAppDetector reports an example app. Methods a, c and d fill a new map from several
 * sources in turn, so a later source replaces an earlier one that has the same key.
 */
package com.renrinex.android.asdk.core

import android.content.Context
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.core.report.datong.DatongReport
import com.renrinex.android.asdk.core.utils.ExampleAppDetector

/**
 * 调试信息：请求头与参数、上报公参、配置、本地订单。非示例应用时均返回空表。
 */
object z : ASDKPublic {

    @JvmStatic
    private fun putPurchasesInto(purchases: List<Purchase>, out: MutableMap<String, String>, tag: String) {
        if (!ExampleAppDetector.isExampleApp()) return
        purchases.forEach { purchase ->
            out[purchase.orderId + "\n【" + tag + "】"] = purchase.toString()
        }
    }

    @JvmStatic
    fun a(): Map<String, String> {
        if (!ExampleAppDetector.isExampleApp()) return mutableMapOf()
        val reportMap = mutableMapOf<String, String>()
        // Only the headers of the built request are kept, and the request is never sent here.
        NetManager.buildRequest("https:/www.baidu.com").build().headers.forEach {
            reportMap[it.first] = it.second
        }
        // A param with the same name as a header replaces that header's value.
        reportMap += NetManager.buildParams("hello-test")
        return reportMap
    }

    @JvmStatic
    fun b(): Map<String, String> {
        if (!ExampleAppDetector.isExampleApp()) return mutableMapOf()
        return DatongReport.publicParams
    }

    @JvmStatic
    fun c(): Map<String, String> {
        if (!ExampleAppDetector.isExampleApp()) return mutableMapOf()
        val map = mutableMapOf<String, String>()
        // memoryCache is added after spCache, so for a key present in both, the memory value wins.
        // SharedPreferences values and then getNowConfigs override both caches in turn.
        map += HashMap<String, String>().apply {
            putAll(RainbowConfigUtils.spCache)
            putAll(RainbowConfigUtils.memoryCache)
        }
        val spKey = "app_asdk_sp"
        val sp = ASDKManager.app.getSharedPreferences(spKey, Context.MODE_PRIVATE)
        val all = sp.all
        all.forEach {
            // A null preference value becomes the string "null" through Kotlin's toString.
            map[it.key] = it.value.toString()
        }
        map += ASDKManager.getNowConfigs()
        return map
    }

    @JvmStatic
    fun d(): Map<String, String> {
        if (!ExampleAppDetector.isExampleApp()) return mutableMapOf()
        val map = mutableMapOf<String, String>()
        PurchaseStore.apply {
            putPurchasesInto(loadPurchasesNeedConfirm(), map, "核验成功，未确认收款")
            putPurchasesInto(loadPaidPurchases(), map, "未核验")
        }
        val database = PurchaseStore.database
        // Throws IllegalArgumentException when the store has no database, and the two lists
        // already gathered are then discarded.
        require(database != null)
        putPurchasesInto(database.purchaseDao().listPurchasesWithStatus(2).map { it.toPurchase() }, map, "已提交核验")
        return map
    }
}
