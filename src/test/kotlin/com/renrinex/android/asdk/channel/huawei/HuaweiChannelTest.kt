/*
 * Drives purchases through the SDK with channel 3 as the backend's only channel. HuaweiPayActivity
 * starts CashierActivity for a result, and IapStandIn.paid decides whether the cashier pays. A
 * paid run must succeed, reach backend status 4, and empty the owned list. A cancelled run fails;
 * after it, an owned entry whose developerPayload carries the order id must be consumed and
 * verified by a fresh init.
 */
package com.renrinex.android.asdk.channel.huawei

import backend.Backend
import com.huawei.hms.iap.CashierActivity
import com.huawei.hms.iap.IapStandIn
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.channel.StoreTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Huawei channel through the SDK: HuaweiPayActivity, the HMS cashier stand-in, verify, consume, recovery. */
@RunWith(RobolectricTestRunner::class)
class HuaweiChannelTest {
    private val backend = Backend.shared()

    @Before
    fun setUp() {
        // IapStandIn keeps static state, so each test starts unpaid with nothing owned.
        IapStandIn.paid = false
        IapStandIn.owned.clear()
        StoreTest.initSdk(backend, 3)
    }

    /**
     * Plays Android's part for the cashier: it takes the activity the pay page started for a
     * result, builds it, and feeds its result code and intent back to the pay page.
     */
    private fun payAtCashier(): Pair<String, StoreTest.Outcome> {
        val purchase = StoreTest.purchase("gem_10")
        val payPage = StoreTest.launched(HuaweiPayActivity::class.java)
        val cashier = StoreTest.await("cashier") { shadowOf(payPage).nextStartedActivityForResult }
        val screen = Robolectric.buildActivity(CashierActivity::class.java, cashier.intent).setup().get()
        // Without receiveResult the pay page never hears from the cashier, and the purchase never
        // ends.
        shadowOf(payPage).receiveResult(cashier.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        return purchase
    }

    @Test
    fun paidPurchaseIsVerifiedConsumedAndSucceeds() {
        IapStandIn.paid = true
        val (orderId, outcome) = payAtCashier()
        assertEquals(orderId, outcome.await())
        assertEquals(4, backend.order(orderId).getInt("status"))
        // Consumption may finish after the success callback, so it is polled rather than checked
        // once.
        StoreTest.until("consume") { IapStandIn.owned.isEmpty() }
    }

    @Test
    fun cancelledPurchaseFailsAndAnOwnedOneIsRecoveredAtInit() {
        val (orderId, outcome) = payAtCashier()
        assertTrue(outcome.await() is PaymentCanceledException)

        // The store holds the order as paid and not consumed, as after a crash mid-purchase.
        val payload = JSONObject().put("orderId", orderId).put("userId", "").toString()
        IapStandIn.owned += JSONObject().put("orderId", "hw-1").put("purchaseToken", "token-1")
            .put("productId", "gem_10").put("developerPayload", payload).toString()
        // Running init a second time is what scans the owned purchases and processes hw-1.
        StoreTest.initSdk(backend, 3)
        StoreTest.until("recovered purchase consumed") { IapStandIn.owned.isEmpty() }
        assertEquals(4, backend.order(orderId).getInt("status"))
    }
}
