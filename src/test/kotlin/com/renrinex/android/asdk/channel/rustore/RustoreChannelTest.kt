/*
 * Runs purchases through the SDK on channel 5, with the store's package installed.
 * RuStoreBillingClientActivity shows the payment sheet, and RemoteDataSource.paid decides whether
 * it pays. A paid purchase must succeed and end CONFIRMED. After a cancellation, a second init
 * must confirm a PAID purchase for the order and delete a CREATED one. A separate test checks that
 * each payment gets its own 10 s wait before a prompt can appear.
 */
package com.renrinex.android.asdk.channel.rustore

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import backend.Backend
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.channel.StoreTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.rustore.sdk.billingclient.impl.data.datasource.RemoteDataSource
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity
import java.time.Duration

/** RuStore channel through the SDK: the billing stand-in's payment sheet, confirm, recovery at init. */
@RunWith(RobolectricTestRunner::class)
class RustoreChannelTest {
    private val backend = Backend.shared()

    @Before
    fun setUp() {
        // RemoteDataSource keeps static state, so each test starts unpaid with no purchases.
        RemoteDataSource.paid = false
        RemoteDataSource.purchases.clear()
        // Installs the store's package so the channel finds the store app on the device.
        shadowOf(StoreTest.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "ru.vk.store"
            applicationInfo = ApplicationInfo().apply { packageName = "ru.vk.store" }
        })
        StoreTest.initSdk(backend, 5)
    }

    /**
     * Starts a purchase and creates the billing activity as Android would. Whether it pays or
     * cancels is decided by RemoteDataSource.paid.
     */
    private fun payOnSheet(): Pair<String, StoreTest.Outcome> {
        val purchase = StoreTest.purchase("gem_10")
        StoreTest.launched(RuStoreBillingClientActivity::class.java)
        return purchase
    }

    @Test
    fun paidPurchaseIsConfirmedAndSucceeds() {
        RemoteDataSource.paid = true
        val (orderId, outcome) = payOnSheet()
        assertEquals(orderId, outcome.await())
        assertEquals(4, backend.order(orderId).getInt("status"))
        // Confirmation is polled because it may land after the callback. The single purchase must
        // reach CONFIRMED.
        StoreTest.until("confirm") { RemoteDataSource.purchases.single().purchaseState == PurchaseState.CONFIRMED }
    }

    @Test
    fun cancelledPurchaseFailsThenPaidOnesAreRecoveredAndCreatedOnesDeletedAtInit() {
        val (orderId, outcome) = payOnSheet()
        assertTrue(outcome.await() is PaymentCanceledException)

        // The store holds that order paid but not confirmed, and an invoice nobody paid.
        RemoteDataSource.purchases.clear()
        // "p-paid" is PAID for the cancelled order, so recovery must confirm it and get the
        // backend order verified.
        RemoteDataSource.purchases += Purchase("p-paid", "gem_10", "i-paid", orderId, PurchaseState.PAID, "receipt")
        // "p-new" is CREATED for another order. Recovery deletes it, so the list must end with
        // p-paid alone.
        RemoteDataSource.purchases += Purchase("p-new", "gem_10", "i-new", "o-other", PurchaseState.CREATED)
        StoreTest.initSdk(backend, 5)
        StoreTest.until("recovery") {
            RemoteDataSource.purchases.map { it.purchaseId to it.purchaseState } == listOf("p-paid" to PurchaseState.CONFIRMED)
        }
        assertEquals(4, backend.order(orderId).getInt("status"))
    }

    @Test
    fun paymentSoonAfterACancelledOneGetsItsOwnWait() {
        assertTrue(payOnSheet().second.await() is PaymentCanceledException)
        // Six seconds pass here and six more after the second payment. That makes 12 s since the
        // first attempt but only 6 s since the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        payOnSheet()
        // past the first attempt's 10 s wait, not yet past this one's: no "open RuStore" prompt
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // A dialog here would mean the second payment's wait shared the first attempt's timer.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
