/*
 * Runs the whole purchase flow through ASDKManager and the web channel, against the shared
 * backend. purchase() starts a buy and then loops on the main looper. Each pass reacts to the
 * screens the SDK starts: it pauses and resumes DialogActivity around the pay page and answers
 * each new alert dialog. The loop ends when the listener stores a value in result. Each test inits
 * again before it runs, so backend channel changes and saved purchases take effect.
 */
package com.renrinex.android.asdk.core

import android.app.AlertDialog
import android.app.Application
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import backend.Backend
import com.renrinex.android.asdk.base.OrderAlreadyExistException
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.channel.web.PayWebViewActivity
import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.login.LogContentProvider
import com.renrinex.android.asdk.core.net.entity.Product
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PurchaseFlowTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val backend = Backend.shared()
    /**
     * Holds the orderId on success or the Throwable on failure; it is null while the purchase
     * runs.
     */
    private var result: Any? = null
    /**
     * Set when the last dialog answered was the "payment result not found" message.
     */
    private var notFoundShown = false

    @Before
    fun initSdk() {
        backend.useChannels(1)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("a1b2c3d4"))
        Robolectric.setupContentProvider(LogContentProvider::class.java)
        // The signature and provider must be in place before this call, because init needs both.
        initAgain()
    }

    /**
     * Waits on the init job itself rather than a flag, so an init repeated within a test is
     * complete before the test goes on.
     */
    private fun initAgain() {
        ASDKManager.init(app, SDKInitConfig("demo_app"))
        val job = ASDKManager.initJob!!
        waitUntil { job.isCompleted }
    }

    /**
     * The game buys gem_10 through the web channel; on the pay page the player pays nothing
     * ([onPage] runs while it is open), comes back, says "yes" to "did you pay?" and cancels when
     * the SDK finds no result.
     */
    private fun purchase(orderId: String, onPage: () -> Unit = {}) {
        // Cleared so the loop below stops only on this purchase's result.
        result = null
        ASDKManager.purchaseProduct(app, orderId, "gem_10", object : PublicPurchaseListener {
            override fun onSucceed(orderId: String) { result = orderId }
            override fun onFailed(error: Throwable) { result = error }
        })
        var dialogActivity: ActivityController<DialogActivity>? = null
        var answered: AlertDialog? = null
        // Each pass handles at most one started activity, so several passes may be needed before a
        // result arrives.
        waitUntil {
            val started = shadowOf(app).nextStartedActivity
            // In-app screens are matched by component class. The outside browser's intent has no
            // component, so it is matched by its action.
            when (started?.component?.className ?: started?.action) {
                // Kept so it can be paused and resumed around the pay page, which models the
                // player leaving and coming back.
                DialogActivity::class.java.name -> dialogActivity = Robolectric.buildActivity(DialogActivity::class.java, started).setup()
                // the in-app pay page, or the outside browser (channel 2)
                PayWebViewActivity::class.java.name, Intent.ACTION_VIEW -> {
                    // Both pay targets must load the backend pay path for this order.
                    assertTrue(started.dataString!!.endsWith("/pay?order_id=$orderId"))
                    dialogActivity!!.pause()
                    // This runs while DialogActivity is paused, so a markPaid here happens before
                    // the player returns.
                    onPage()
                    dialogActivity!!.resume()
                }
            }
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?
            if (dialog != null && dialog !== answered && dialog.isShowing && dialog !is ProgressDialog) {
                answered = dialog
                notFoundShown = shadowOf(dialog).message == app.getString(R.string.web_channel_payment_result_not_found)
                dialog.getButton(if (notFoundShown) AlertDialog.BUTTON_NEGATIVE else AlertDialog.BUTTON_POSITIVE).performClick()
            }
            result != null
        }
    }

    /**
     * Advances the looper clock by 100 ms per pass and sleeps 20 ms of real time so background
     * work can post its results. After 30 s it stops and fails on the final check.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun productsForGivenIds() {
        var products: List<Product>? = null
        // "no_such" is dropped, so only the two known ids come back with prices. They are sorted
        // because their order is not fixed.
        ASDKManager.getProducts(listOf("gem_60", "gem_10", "no_such"), object : ValueGetListener<List<Product>> {
            override fun onSucceed(value: List<Product>) { products = value }
            override fun onFailed(error: Throwable) = throw error
        })
        waitUntil { products != null }
        assertEquals(listOf("gem_10 0.99", "gem_60 4.99"), products!!.map { "${it.id} ${it.price}" }.sorted())
    }

    @Test
    fun unpaidPurchaseFailsAfterItsOrderIsQueriedAndItsOrderIdCannotBeReused() {
        // nanoTime keeps order ids unique on the shared backend, since a reused id is refused.
        val orderId = "unpaid_" + System.nanoTime()
        purchase(orderId)
        assertTrue(notFoundShown)
        assertTrue(result is PaymentCanceledException)
        // The backend order stays at status 1 because nothing was paid.
        assertEquals(1, backend.order(orderId).getInt("status"))

        // The same order id is refused on a second purchase, even though the first one failed.
        purchase(orderId)
        assertTrue(result is OrderAlreadyExistException)
    }

    @Test
    fun purchaseMarkedPaidAtTheBackendSucceeds() {
        val orderId = "paid_" + System.nanoTime()
        // The order is marked paid while the page is open, so the check after returning finds a
        // result.
        purchase(orderId) { backend.markPaid(orderId) }
        assertEquals(orderId, result)
    }

    @Test
    fun purchaseInTheOutsideBrowserIsCheckedWhenThePlayerComesBack() {
        backend.useChannels(2)
        // Init has to run again so the SDK picks up channel 2 as its only channel.
        initAgain()
        val orderId = "outside_" + System.nanoTime()
        purchase(orderId) { backend.markPaid(orderId) }
        assertEquals(orderId, result)
    }

    @Test
    fun savedUnverifiedPurchaseIsVerifiedAgainAtNextInit() {
        val orderId = "unverified_" + System.nanoTime()
        // This purchase itself fails; the paid record is saved directly afterwards.
        purchase(orderId)
        // the channel had paid but the app stopped before the SDK verified it
        runBlocking(Dispatchers.IO) {
            // Saves a paid record for the order on channel 1, with channel order id "ch_1" and
            // token "tok_1".
            PurchaseStore.savePurchase(Purchase(orderId, "gem_10", "", "0.99", "tok_1", 1L, "ch_1", channelExtraData = null, createTime = 1L), 1)
        }

        initAgain()
        waitUntil { backend.order(orderId).getInt("status") == 4 }
        // Once the record is verified it leaves the store, so loadPaidPurchases becomes empty.
        waitUntil { runBlocking(Dispatchers.IO) { PurchaseStore.loadPaidPurchases().isEmpty() } }
        // The backend order must carry the channel order id taken from the saved record.
        assertEquals("ch_1", backend.order(orderId).getString("channelOrderId"))
    }
}
