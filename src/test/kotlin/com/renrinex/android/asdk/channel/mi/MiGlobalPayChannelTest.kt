/*
 * Tests MiGlobalPayChannel directly, without ASDKManager, over the com.iap client bound to
 * BillingService. Setup reuses BillingClientTest.bindBillingService to clear the shared billing
 * state. It then inits the channel as id 7 and idles the looper, so the connection finishes before
 * any payment. BillingService.payNext decides whether the next payment succeeds. results collects
 * every callback value in order, so a test can check the pay outcome and the confirm outcome by
 * position.
 */
package com.renrinex.android.asdk.channel.mi

import android.app.Activity
import android.os.Looper
import com.iap.common.model.BillingClientTest
import com.renrinex.android.asdk.base.ChannelConfig
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseCallback
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.login.LogContentProvider
import com.xiaomi.billingclient.BillingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Xiaomi channel through the com.iap client and the billing service stand-in. */
@RunWith(RobolectricTestRunner::class)
class MiGlobalPayChannelTest {
    /**
     * Index 0 holds the pay outcome, and index 1 holds the confirm outcome when there is one.
     */
    private val results = mutableListOf<Any>()
    private lateinit var channel: MiGlobalPayChannel
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // The provider has to exist before any channel code runs, as it would at process start.
        Robolectric.setupContentProvider(LogContentProvider::class.java)
        BillingClientTest.bindBillingService()
        channel = MiGlobalPayChannel()
        channel.init(7L, RuntimeEnvironment.getApplication(), ChannelConfig(false, emptyMap()))
        // Lets the billing connection started by init complete on the main looper before a test
        // pays.
        shadowOf(Looper.getMainLooper()).idle()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun pay() {
        // Order "order-1" for gem_10 at "0.99" for user-1, with the last two fields null.
        channel.pay(activity, Payment(7L, "order-1", "gem_10", "gem_10", "user-1", "0.99", null, null), object : PurchaseCallback {
            override fun onSucceed(purchase: Purchase) { results.add(purchase) }
            override fun onFailed(error: Throwable) { results.add(error) }
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun paidPurchaseSucceedsAndIsConsumed() {
        BillingService.payNext = true
        pay()
        // single() also asserts that exactly one callback fired.
        val purchase = results.single() as Purchase
        // The owned entry that BillingService recorded is the source of channelOrderId and token.
        val owned = BillingService.owned.getJSONObject(0)
        assertEquals("order-1", purchase.orderId)
        assertEquals(owned.getString("orderId"), purchase.channelOrderId)
        assertEquals(owned.getString("purchaseToken"), purchase.token)

        channel.confirmPurchase(purchase, object : PurchaseConfirmListener {
            override fun onSucceed(orderId: String) { results.add(orderId) }
            override fun onFailed(error: Throwable) { results.add(error) }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("order-1", results[1])
        // Confirming consumes the purchase: owned is empty again and the SDK order id is reported
        // back.
        assertEquals(0, BillingService.owned.length())
    }

    @Test
    fun unpaidPurchaseIsCancelled() {
        pay()
        val error = results.single()
        assertTrue(error.toString(), error is PaymentCanceledException)
        // With payNext false, nothing becomes owned.
        assertEquals(0, BillingService.owned.length())
    }
}
