/*
 * Parts of the RuStore billing stand-in (not RuStore classes): the client's settings, the store user's session,
 * the clock, and the maker of new purchases with their results.
 */
package ru.rustore.sdk.billingclient.impl.data.provider

import android.content.Context
import android.content.pm.PackageManager
import ru.rustore.sdk.billingclient.impl.data.mapper.ResponseMapper
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class ConfigProvider {
    var consoleApplicationId = ""
    var deeplinkScheme = ""
    var debugLogs = false
}

/** The store user's session: it needs the RuStore app on the device. */
class TokenProvider {
    private val token = UUID.randomUUID().toString()

    fun getToken(context: Context): String {
        try {
            context.packageManager.getPackageInfo("ru.vk.store", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuStoreNotInstalledException()
        }
        return token
    }
}

class ClockProvider {
    fun now(): Long = System.currentTimeMillis()
}

class ProviderWithMapper(private val clock: ClockProvider, private val mapper: ResponseMapper) {

    fun newPurchase(productId: String, orderId: String?, quantity: Int?, developerPayload: String?): Purchase {
        val id = "${clock.now()}-${counter.incrementAndGet()}"
        return Purchase(
            "purchase-$id", productId, "invoice-$id", orderId, PurchaseState.CREATED, null, quantity ?: 1, developerPayload
        )
    }

    fun result(purchase: Purchase): PaymentResult = mapper.toPaymentResult(purchase)

    private companion object {
        val counter = AtomicInteger()
    }
}
