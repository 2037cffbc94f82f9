/*
 * Stand-in of the Jalnotro store SDK's entry point (ru.jalnotro.sdk.api), written for this project from the calls
 * the SDK makes. No Jalnotro service is reached: a client is handed out once the in-tree AuthorizationManagerImpl
 * has the store user's token from the Jalnotro app; purchases go to the in-process store of JalnotroStandIn.
 */
package ru.jalnotro.sdk.api

import android.app.Application
import kotlinx.coroutines.CoroutineExceptionHandler
import ru.jalnotro.sdk.JalnotroStandIn
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.authorization.AuthorizationManagerImpl
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SdkApiOptions
import java.util.concurrent.CopyOnWriteArrayList

abstract class SdkApiClientDispatcher {

    /** A client for the signed-in store user; without one, the store's sign-in is started. */
    fun requestClient(callback: SdkApiClientCallback) = requestClient(true, callback)

    abstract fun requestClient(loginIfAbsent: Boolean, callback: SdkApiClientCallback)

    abstract fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer

    abstract fun acknowledgePurchase(result: NewPurchaseResult)

    companion object {
        @Volatile
        private var instance: SdkApiClientDispatcher = SdkApiClientDispatcherStub()

        @JvmStatic
        fun init(application: Application, options: SdkApiOptions) {
            instance = SdkApiClientDispatcherImpl(application, options)
        }

        @JvmStatic
        fun get(): SdkApiClientDispatcher = instance
    }
}

/** What get() returns before init: every call fails. */
class SdkApiClientDispatcherStub : SdkApiClientDispatcher() {
    override fun requestClient(loginIfAbsent: Boolean, callback: SdkApiClientCallback) = notInitialized()
    override fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer = notInitialized()
    override fun acknowledgePurchase(result: NewPurchaseResult) = notInitialized()
    private fun notInitialized(): Nothing = throw IllegalStateException("SdkApiClientDispatcher is not initialized")
}

internal class SdkApiClientDispatcherImpl(private val application: Application, options: SdkApiOptions) :
    SdkApiClientDispatcher() {

    private val logs = LogsManager(options.logsUsing)
    private val authorization: AuthorizationManager = AuthorizationManagerImpl(
        application, options.appId, logs, CoroutineExceptionHandler { _, e -> logs.e("auth: $e") }
    )
    private val newPurchaseListeners = CopyOnWriteArrayList<(NewPurchaseResult) -> Unit>()

    override fun requestClient(loginIfAbsent: Boolean, callback: SdkApiClientCallback) {
        callback.connectInProgress()
        authorization.getSelectedUserFromMarket(loginIfAbsent) { user ->
            if (user == null) {
                callback.error(IllegalStateException("no Jalnotro user signed in"))
            } else {
                callback.success(SdkApiClient(application, this))
            }
        }
    }

    override fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer {
        newPurchaseListeners += listener
        return FunctionListenerDisposer { newPurchaseListeners -= listener }
    }

    override fun acknowledgePurchase(result: NewPurchaseResult) {
        val orderId = (result as NewPurchaseResult.Success).orderId
        check(JalnotroStandIn.activePurchases.removeIf { it.order.id == orderId }) { "order $orderId is not active" }
        logs.d("acknowledged $orderId")
    }

    internal fun notifyNewPurchase(result: NewPurchaseResult) {
        newPurchaseListeners.forEach { it(result) }
    }
}
