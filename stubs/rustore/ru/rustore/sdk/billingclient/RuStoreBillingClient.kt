/*
 * Stand-in of the RuStore billing client (ru.rustore.sdk.billingclient), written for this project from the calls
 * the SDK makes. No RuStore service is reached: the client is built from the in-tree impl.di factories over the
 * in-process store of RemoteDataSource, and pays through RuStoreBillingClientActivity. Without the RuStore app
 * (ru.vk.store) every call fails with RuStoreNotInstalledException.
 */
package ru.rustore.sdk.billingclient

import android.content.Context
import android.content.Intent
import ru.rustore.sdk.billingclient.impl.data.provider.ConfigProvider
import ru.rustore.sdk.billingclient.impl.data.provider.ProviderWithMapper
import ru.rustore.sdk.billingclient.impl.data.provider.TokenProvider
import ru.rustore.sdk.billingclient.impl.data.repository.BillingRepository
import ru.rustore.sdk.billingclient.impl.di.ConfigProviderFactory
import ru.rustore.sdk.billingclient.impl.di.ProviderWithMapperFactory
import ru.rustore.sdk.billingclient.impl.di.RepositoryFactory
import ru.rustore.sdk.billingclient.impl.di.TokenProviderFactory
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger
import ru.rustore.sdk.core.tasks.Task

object RuStoreBillingClientFactory {
    fun create(
        context: Context,
        consoleApplicationId: String,
        deeplinkScheme: String,
        debugLogs: Boolean = false,
        externalPaymentLogger: (() -> ExternalPaymentLogger)? = null,
    ): RuStoreBillingClient {
        val config = (ConfigProviderFactory() as ConfigProvider).also {
            it.consoleApplicationId = consoleApplicationId
            it.deeplinkScheme = deeplinkScheme
            it.debugLogs = debugLogs
        }
        val logger = if (debugLogs) externalPaymentLogger?.invoke() else null
        return RuStoreBillingClient(
            PurchasesUseCase(
                context.applicationContext, TokenProviderFactory() as TokenProvider,
                RepositoryFactory() as BillingRepository, ProviderWithMapperFactory() as ProviderWithMapper, logger
            ), config
        )
    }
}

/**
 * Only purchases are offered here, unlike RuStore's billing client, which also has a products use
 * case for fetching the catalog.
 */
class RuStoreBillingClient internal constructor(val purchases: PurchasesUseCase, internal val config: ConfigProvider)

class PurchasesUseCase internal constructor(
    private val context: Context,
    private val tokens: TokenProvider,
    private val repository: BillingRepository,
    private val provider: ProviderWithMapper,
    private val logger: ExternalPaymentLogger?,
) {
    /**
     * Succeeds with Unit when the RuStore app is installed and otherwise fails the task. RuStore's
     * own check instead answers with a FeatureAvailabilityResult, either Available or Unavailable
     * with its cause.
     */
    fun checkPurchasesAvailability(): Task<Unit> = call("checkPurchasesAvailability") { }

    fun getPurchases(): Task<List<Purchase>> = call("getPurchases") { repository.getPurchases() }

    fun deletePurchase(purchaseId: String): Task<Unit> = call("deletePurchase $purchaseId") { repository.delete(purchaseId) }

    fun confirmPurchase(purchaseId: String): Task<Unit> = call("confirmPurchase $purchaseId") { repository.confirm(purchaseId) }

    fun purchaseProduct(productId: String, orderId: String?, quantity: Int?, developerPayload: String?): Task<PaymentResult> {
        val task = Task<PaymentResult>()
        val purchase = try {
            tokens.getToken(context)
            provider.newPurchase(productId, orderId, quantity, developerPayload)
        } catch (e: Exception) {
            logger?.e(e) { "purchaseProduct $productId" }
            return task.fail(e)
        }
        repository.create(purchase)
        val purchaseId = purchase.purchaseId!!
        RuStoreBillingClientActivity.pending[purchaseId] = { task.succeed(provider.result(repository.pay(purchaseId))) }
        context.startActivity(
            Intent(context, RuStoreBillingClientActivity::class.java)
                .putExtra(RuStoreBillingClientActivity.PURCHASE_ID, purchaseId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        logger?.d(null) { "purchaseProduct $productId: $purchaseId" }
        return task
    }

    private fun <T> call(name: String, work: () -> T): Task<T> {
        val task = Task<T>()
        val result = try {
            tokens.getToken(context)
            work()
        } catch (e: Exception) {
            logger?.e(e) { name }
            return task.fail(e)
        }
        logger?.d(null) { name }
        return task.succeed(result)
    }
}
