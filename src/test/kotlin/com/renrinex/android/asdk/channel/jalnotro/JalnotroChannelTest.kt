/*
 * Runs purchases through the SDK on channel 6. Setup registers the store app's auth service and
 * then inits the SDK. JalnotroStandIn's products, paid flag and activePurchases decide each case.
 * The tests cover a paid purchase that is acknowledged, a missing product that fails, an
 * unacknowledged purchase that a second init recovers, and a refused auth bind.
 */
package com.renrinex.android.asdk.channel.jalnotro

import backend.Backend
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.channel.StoreTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.jalnotro.sdk.JalnotroStandIn
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.presentation.PayActivity

/** Jalnotro channel through the SDK: store sign-in over IPC, product query, pay page, acknowledge, recovery. */
@RunWith(RobolectricTestRunner::class)
class JalnotroChannelTest {
    private val backend = Backend.shared()
    private val gem = MarketProduct("gem_10", "guid-gem_10", "consumable")

    @Before
    fun setUp() {
        // These fields are static, so they are cleared before every test.
        JalnotroStandIn.paid = false
        JalnotroStandIn.products.clear()
        JalnotroStandIn.activePurchases.clear()
        // Registers a service for the REMOTE_AUTH action whose token request always returns
        // user-token. This lets the SDK's bind succeed.
        StoreTest.signInJalnotroApp()
        StoreTest.initSdk(backend, 6)
    }

    @Test
    fun paidPurchaseIsAcknowledgedAndSucceeds() {
        // Without gem in products, the purchase fails with ProductNotFoundException, as the second
        // test shows.
        JalnotroStandIn.products += gem
        JalnotroStandIn.paid = true
        val (orderId, outcome) = StoreTest.purchase("gem_10")
        // The payment runs only once PayActivity has been created, so the outcome waits on this
        // step.
        StoreTest.launched(PayActivity::class.java)
        assertEquals(orderId, outcome.await())
        assertEquals(4, backend.order(orderId).getInt("status"))
        StoreTest.until("acknowledge") { JalnotroStandIn.activePurchases.isEmpty() }
    }

    @Test
    fun unknownProductFailsAndActivePurchasesAreRecoveredAtInit() {
        val (orderId, outcome) = StoreTest.purchase("gem_10")
        // products is empty here, so the failure carries ProductNotFoundException as its cause.
        assertTrue((outcome.await() as Throwable).cause is ProductNotFoundException)

        // The store holds that order paid and not acknowledged, as after a crash mid-purchase.
        JalnotroStandIn.activePurchases += ActivePurchase(
            ActivePurchase.Order("jal-1", "order-token-1"), gem, "token-1", PurchaseUserParams(orderId, "")
        )
        StoreTest.initSdk(backend, 6)
        // Acknowledgement removes the entry, so an empty list means recovery finished.
        StoreTest.until("recovered purchase acknowledged") { JalnotroStandIn.activePurchases.isEmpty() }
        assertEquals(4, backend.order(orderId).getInt("status"))
    }

    @Test
    fun purchaseFailsWhenTheJalnotroAppRefusesTheBind() {
        // Makes the bind for the auth action fail before init, so the SDK cannot sign in to the
        // store. Only some Throwable is expected.
        shadowOf(StoreTest.app).declareActionUnbindable("ru.jalnotro.auth.ipc.REMOTE_AUTH")
        StoreTest.initSdk(backend, 6)
        JalnotroStandIn.products += gem
        val (_, outcome) = StoreTest.purchase("gem_10")
        assertTrue(outcome.await() is Throwable)
    }
}
