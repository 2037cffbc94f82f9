package example

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import backend.Backend
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.SDKInitConfig
import com.renrinex.android.asdk.core.login.LogContentProvider
import com.renrinex.android.asdk.core.net.entity.Product
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL

/**
 * The example host: a game app under Robolectric that calls the SDK's public API for one job
 * (`./run-example.sh JOB [ARGS]`), plays Android for the SDK's screens and prints what the SDK answers.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    private val app = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<ActivityController<out Activity>>()
    private var done = false

    @Test
    fun run() {
        val job = System.getProperty("example.job", "init")
        val args = System.getProperty("example.args", "").split(" ").filter { it.isNotEmpty() }
        val backend = Backend.shared()
        args.firstOrNull { it.startsWith("channels=") }?.let { a ->
            backend.useChannels(*a.removePrefix("channels=").split(",").map { it.toLong() }.toLongArray())
        }
        // the game's APK: its signing certificate is the one the backend knows
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("a1b2c3d4"))
        // Android creates the SDK's provider at process start
        Robolectric.setupContentProvider(LogContentProvider::class.java)
        ASDKManager.init(app, SDKInitConfig("demo_app", true) { if ("-v" in args) println("[sdk] $it") })
        pump { ASDKManager.initContextSucceeded || ASDKManager.lastInitError != null }
        println("init: hasInit=${ASDKManager.hasInit()}, error=${ASDKManager.lastInitError}")
        println("channels: " + ASDKManager.channelManager.channels.map { "${it.id}:${it.name}:${it.className.substringAfterLast('.')}" } +
                ", created=" + ASDKManager.channelManager.pendingCallbacks.keys)
        val rest = args.filter { !it.contains('=') && !it.startsWith("-") }
        when (job) {
            "init" -> Unit
            "products" -> ASDKManager.getProducts(rest, object : ValueGetListener<List<Product>> {
                override fun onSucceed(value: List<Product>) = finish("products: " + value.map { "${it.id} ${it.name} ${it.price} ${it.unit}" })
                override fun onFailed(error: Throwable) = finish("products failed: $error")
            })
            "purchase" -> ASDKManager.purchaseProduct(app, rest.getOrElse(1) { "order_" + System.currentTimeMillis() }, rest[0],
                object : PublicPurchaseListener {
                    override fun onSucceed(orderId: String) = finish("purchase succeeded: $orderId")
                    override fun onFailed(error: Throwable) = finish("purchase failed: $error, cause=${error.cause}")
                })
            "login" -> ASDKManager.login(app, object : LoginListener {
                override fun onSucceed(loginId: String, userInfo: LoginUserInfo) = finish("login succeeded: $loginId $userInfo")
                override fun onFailed(loginId: String, throwable: Throwable) = finish("login failed: $loginId $throwable")
            })
            else -> println("unknown job $job")
        }
        if (job != "init") pump(120_000) { done }
    }

    private fun finish(text: String) {
        println(text)
        done = true
    }

    /** Runs the main looper, starting each activity the SDK starts, until [until] holds. */
    private fun pump(timeoutMs: Long = 60_000, until: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent: Intent? = shadowOf(app).nextStartedActivity
            if (intent?.component != null) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Activity>
                println("[android] start ${cls.simpleName} ${intent.dataString ?: ""}")
                screens.add(Robolectric.buildActivity(cls, intent).setup())
            } else if (intent != null) {
                println("[android] view ${intent.action} ${intent.dataString}")
            }
            Thread.sleep(20)
        }
    }
}
