/*
 * Asks the store's REST endpoint whether the purchase's order is confirmed and resumes the
 * continuation with that answer. On errors it retries, and it resumes exactly once in every path.
 */
package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.Purchase

import java.net.URL

import kotlin.coroutines.resume
import kotlin.random.Random

import com.renrinex.android.asdk.core.manager.HostManager
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay

import org.json.JSONObject

/**
 * The store's REST address. The system property asdk.host (the backend stand-in in tests and the
 * example) replaces it.
 */
private val JALNOTRO_API = HostManager.HostLists.localHost ?: "https://api.jalnotro.ru"

/**
 * 查询订单是否已确认
 */
internal suspend fun Purchase.orderStatusPoller(continuation: CancellableContinuation<Boolean>) {

        // Up to four attempts. After each of the first three failures the poller waits a random
        // 0–999 ms, and a failed fourth attempt (i == 3) resumes with false.
        for (i in 0..3) {
            try {
                // channelOrderId and token are inserted into the URL as they are.
                val url = URL("$JALNOTRO_API/api/public/v1/orders/$channelOrderId?token=$token")
                val responseText = url.readText()
                val ret = JSONObject(responseText)
                val inAppPurchased = ret.optJSONObject("purchased_in_app")
                // A missing purchased_in_app object or is_confirmed key gives false. Any parsed
                // response ends the loop, even when its answer is false.
                val isAcknowledged = inAppPurchased?.optBoolean("is_confirmed") ?: false
                continuation.resume(isAcknowledged)
                return
            } catch (e: Exception) {
                if(i == 3) {
                    continuation.resume(false)
                    return
                }
                val delayTime = Random.nextLong(1000)
                delay(delayTime)
            }
        }

}
