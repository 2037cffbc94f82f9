/*
 * The payment sheet of the RuStore billing stand-in (the RuStore SDK's page of this name): it takes the answer of
 * RemoteDataSource.paid for the purchase it was started for, hands the result back and closes.
 */
package ru.rustore.sdk.billingclient.presentation

import android.app.Activity
import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap

class RuStoreBillingClientActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(PURCHASE_ID)?.let { pending.remove(it) }?.invoke()
        finish()
    }

    internal companion object {
        const val PURCHASE_ID = "purchaseId"
        val pending = ConcurrentHashMap<String, () -> Unit>()
    }
}
