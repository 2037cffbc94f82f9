package com.renrinex.android.asdk.channel

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.Signature
import android.os.Looper
import backend.Backend
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.SDKInitConfig
import com.renrinex.android.asdk.core.login.LogContentProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.jalnotro.auth.ipc.IAuthCallback
import ru.jalnotro.auth.ipc.IAuthService
import ru.jalnotro.auth.ipc.entity.AuthData
import ru.jalnotro.auth.ipc.entity.AuthResult
import java.util.UUID

/** Plays the game (public calls on the backend stand-in) and Android (the screens the SDK starts) for the store tests. */
internal object StoreTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Inits the SDK with [channelId] as the backend's only channel (again, when called again). */
    fun initSdk(backend: Backend, channelId: Long) {
        backend.useChannels(channelId)
        // Android creates the SDK's provider at process start, before the game's code runs
        Robolectric.setupContentProvider(LogContentProvider::class.java)
        // the game's APK: its signing certificate is the one the backend knows
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("a1b2c3d4"))
        ASDKManager.init(app, SDKInitConfig("demo_app"))
    }

    /** Runs the main looper until [value] is non-null, for [timeoutMs] at most. */
    fun <T : Any> await(what: String, timeoutMs: Long = 20_000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun until(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        await(what, timeoutMs) { condition().takeIf { it } }
    }

    /** The Jalnotro app, signed in: its auth service answers with the user's token. */
    fun signInJalnotroApp() {
        val service = ComponentName("ru.jalnotro.store", "ru.jalnotro.store.AuthService")
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter("ru.jalnotro.auth.ipc.REMOTE_AUTH"))
        shadowOf(app).setComponentNameAndServiceForBindService(service, object : IAuthService.Stub() {
            override fun getAuthData(appId: String, token: String?, refresh: Boolean) =
                AuthResult(0, null, AuthData("79990000000", "user-token", null))

            override fun startAuth(appId: String, callback: IAuthCallback) =
                callback.onAuthResult(getAuthData(appId, null, false))
        })
    }

    /** The next [cls] screen the SDK starts, created as Android would. */
    fun <A : Activity> launched(cls: Class<A>): A {
        val intent = await(cls.simpleName) {
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
        }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    class Outcome : PublicPurchaseListener {
        @Volatile var orderId: String? = null
        @Volatile var error: Throwable? = null
        override fun onSucceed(orderId: String) { this.orderId = orderId }
        override fun onFailed(error: Throwable) { this.error = error }
        fun await(): Any = await("purchase result") { orderId ?: error }
    }

    fun purchase(productId: String): Pair<String, Outcome> {
        val orderId = "o-" + UUID.randomUUID()
        val outcome = Outcome()
        ASDKManager.purchaseProduct(app, orderId, productId, outcome)
        return orderId to outcome
    }
}
