/*
 * Stand-ins of the Jalnotro store SDK's callbacks (ru.jalnotro.sdk.api), written for this project.
 */
package ru.jalnotro.sdk.api

interface SdkApiClientCallback {
    fun success(client: SdkApiClient)
    fun error(throwable: Throwable)
    fun connectInProgress()
}

interface ListenerDisposer {
    fun dispose()
}

class FunctionListenerDisposer(private val dispose: () -> Unit) : ListenerDisposer {
    override fun dispose() = dispose.invoke()
}
