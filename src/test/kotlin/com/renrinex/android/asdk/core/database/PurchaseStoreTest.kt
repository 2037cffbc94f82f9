/*
 * Checks how PurchaseStore moves saved purchases between statuses, reading them back both through
 * the DAO's status queries and through the store's own loaders. Each test instance builds a new
 * in-memory Room database and installs it as PurchaseStore.database before any store call, so the
 * rows one run writes are not seen by another.
 */
package com.renrinex.android.asdk.core.database

import androidx.room.Room
import com.renrinex.android.asdk.base.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PurchaseStoreTest {

    /**
     * Robolectric runs the test on the main thread, so Room's check against main-thread queries is
     * switched off.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), SDKDatabase::class.java)
        .allowMainThreadQueries().build().also { PurchaseStore.database = it }

    @After
    fun close() = db.close()

    private fun purchase(id: String) = Purchase(id, "gem_10", "u1", "0.99", "tok_$id", 7L, "ch_$id", channelExtraData = null, createTime = 1L)

    @Test
    fun purchasesMoveFromVerifyToConfirmToDone() {
        PurchaseStore.savePurchase(purchase("o1"), 1)
        PurchaseStore.savePurchase(purchase("o2"), 2)
        PurchaseStore.savePurchase(purchase("o3"), 2)
        PurchaseStore.markPurchaseConfirmed(purchase("o3"))
        val dao = db.purchaseDao()

        assertEquals(listOf("o1"), dao.listPurchasesWithStatus(1).map { it.orderId })
        assertEquals(listOf("o2"), dao.listPurchasesNeedConfirm().map { it.orderId })

        PurchaseStore.onPurchaseVerified(purchase("o1"))
        assertEquals(emptyList<Purchase>(), PurchaseStore.loadPaidPurchases())
        // Sorting makes the check independent of the row order the store returns.
        assertEquals(listOf("o1", "o2"), PurchaseStore.loadPurchasesNeedConfirm().map { it.orderId }.sorted())

        // The unknown id finds no row, so single() fails unless exactly o3 comes back.
        val found = dao.listPurchasesByIds(listOf("o3", "missing")).map { it.toPurchase() }.single()
        assertEquals(listOf("o3", "tok_o3", 7L, "ch_o3", 2, 1), found.run { listOf(orderId, token, channelId, channelOrderId, status, confirmStatus) })
    }
}
