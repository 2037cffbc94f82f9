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
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.renrinex.android.asdk.channel.StoreTest
import ru.jalnotro.sdk.JalnotroStandIn
import ru.jalnotro.sdk.model.MarketProduct
import android.app.AlertDialog
import android.app.ProgressDialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renrinex.android.asdk.core.R
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import com.iap.common.floating.model.FloatBallController
import org.robolectric.shadows.ShadowDialog
import com.iap.common.constants.AppConstants
import com.xiaomi.billingclient.BillingService
import org.json.JSONArray
import org.json.JSONObject
import com.dallevex.security.hydeviceid.NativeBridge
import com.renrinex.android.asdk.core.report.beacon.BeaconPayloadCodec
import com.renrinex.android.asdk.core.report.beacon.BeaconHttpAdapter
import com.renrinex.android.asdk.core.utils.PrefsUtils
import com.tencent.beacon.pack.RequestPackageV2
import com.tencent.beacon.pack.a_2
import com.tencent.qqlive.module.videoreport.ReportApi
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner
import com.tencent.qqlive.module.videoreport.utils.sampler.SamplingUtils
import com.tencent.qqlive.module.videoreport.visual.debug.VisualDebugProvider
import com.tencent.qqlive.module.videoreport.visual.debug.DebugInfo
import com.tencent.qqlive.module.videoreport.visual.debug.data.DebugElementFactory
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService
import com.renrinex.android.asdk.core.login.LoginMethodAdapter
import com.renrinex.android.asdk.core.z
import android.graphics.Bitmap
import android.graphics.Canvas
import org.robolectric.annotation.GraphicsMode

/**
 * The example host: a game app under Robolectric that calls the SDK's public API for one job
 * (`./run-example.sh JOB [ARGS]`), plays Android for the SDK's screens and prints what the SDK answers.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {
    private val app = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<ActivityController<out Activity>>()
    private var done = false
    private val args = System.getProperty("example.args", "").split(" ").filter { it.isNotEmpty() }
    /** the job's words: product ids, login method, nobody/silent */
    private val words = args.filter { !it.contains('=') && !it.startsWith("-") }

    @Test
    fun run() {
        val job = System.getProperty("example.job", "init")
        val backend = Backend.shared()
        args.firstOrNull { it.startsWith("channels=") }?.let { a ->
            backend.useChannels(*a.removePrefix("channels=").split(",").map { it.toLong() }.toLongArray())
        }
        // the game's APK: its signing certificate is the one the backend knows
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("a1b2c3d4"))
        xiaomiStore()
        if ("-vv" in args) org.robolectric.shadows.ShadowLog.stream = System.out
        // Android creates the SDK's provider at process start
        Robolectric.setupContentProvider(LogContentProvider::class.java)
        setUpDevice()
        ASDKManager.init(app, SDKInitConfig("demo_app", true) { if ("-v" in args) println("[sdk] $it") })
        pump { ASDKManager.initContextSucceeded || ASDKManager.lastInitError != null }
        println("init: hasInit=${ASDKManager.hasInit()}, error=${ASDKManager.lastInitError}")
        println("channels: " + ASDKManager.channelManager.channels.map { "${it.id}:${it.name}:${it.className.substringAfterLast('.')}" } +
                ", created=" + ASDKManager.channelManager.createdChannels.keys)
        when (job) {
            "init" -> Unit
            "products" -> ASDKManager.getProducts(words, object : ValueGetListener<List<Product>> {
                override fun onSucceed(value: List<Product>) = finish("products: " + value.map { "${it.id} ${it.name} ${it.price} ${it.unit}" })
                override fun onFailed(error: Throwable) = finish("products failed: $error")
            })
            "purchase" -> {
                ASDKManager.setUserid("player_1")
                println("userid: ${ASDKManager.getUserid()}")
                val orderId = words.getOrElse(1) { "order_" + System.currentTimeMillis() }
                // the game's own activity asks for the purchase
                ASDKManager.purchaseProduct(Robolectric.buildActivity(Activity::class.java).setup().get(), orderId, words[0], object : PublicPurchaseListener {
                    override fun onSucceed(orderId: String) = finish("purchase succeeded: $orderId")
                    override fun onFailed(error: Throwable) = finish("purchase failed: $error, cause=${error.cause}\n" +
                            "[backend] order: ${backend.order(orderId)}")
                })
            }
            "debug" -> {
                // Android names the app's process after the example app: a process of that name stands for it
                val process = ProcessBuilder("bash", "-c", "exec -a com.renrinex.android.asdk.example cat").start()
                org.robolectric.shadows.ShadowProcess.setPid(process.pid().toInt())
                kotlin.concurrent.thread {
                    listOf(z.a(), z.b(), z.c(), z.d()).forEachIndexed { i, map -> println("z.${'a' + i}(): $map") }
                }.join()
                process.destroy()
                finish("debug done")
            }
            "login" -> {
                // the device: the login app installed, a HUAWEI ID signed in (`silent`: the player let this game use it before)
                shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                    packageName = "com.example.buff"
                    applicationInfo = ApplicationInfo().apply { packageName = "com.example.buff" }
                    @Suppress("DEPRECATION") versionCode = 1
                })
                AccountAuthManager.account = AuthAccount("hw_player", "hw_union", "Player One", "player@example.com", "code_" + System.nanoTime())
                AccountAuthManager.authorized = "silent" in words
                val start = System.currentTimeMillis()
                val took = { "after %.1f s".format((System.currentTimeMillis() - start) / 1000.0) }
                ASDKManager.login(app, object : LoginListener {
                    override fun onSucceed(loginId: String, userInfo: LoginUserInfo) = finish("onSucceed ${took()}: openId=${userInfo.openId}, name=${userInfo.name}")
                    override fun onFailed(loginId: String, throwable: Throwable) = finish("onFailed ${took()}: $throwable")
                })
            }
            "report" -> report(backend)
            else -> println("unknown job $job")
        }
        if (job != "init") pump(120_000) { done }
        // Android still starts the screens the SDK started along with its answer (e.g. the RuStore not-installed dialog)
        pump(5_000) { shadowOf(app).peekNextStartedActivity() == null }
        if (job == "purchase" && ASDKManager.channelManager.channels.any { it.className.endsWith("MiGlobalPayChannel") }) floating()
    }

    /** The player on the SDK's screens: what a person taps on each one. */
    private fun play(screen: Activity) {
        when (screen.javaClass.simpleName) {
            // the HMS cashier (stand-in) answers at once; Android hands its result to HuaweiPayActivity
            "CashierActivity" -> returnResult(screen)
            "LoginActivity" -> tapLoginMethod(screen)
            // the login app's page that DialogActivity opens
            "DialogActivity" -> if (screen.intent.getBooleanExtra("key_is_login", false)) playLoginApp()
            "RustoreNotInstallAlertDialogActivity" -> {
                val d = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
                println("[sdk dialog] ${shadowOf(d).message}")
                val yes = d.getButton(AlertDialog.BUTTON_POSITIVE)
                println("[player] taps ${yes.text}")
                yes.performClick()
                shadowOf(Looper.getMainLooper()).idle()
                println("[android] view ${shadowOf(app).nextStartedActivity?.dataString}")
            }
            "ChannelSelectActivity" -> {
                // the player taps the first channel, then "pay now"
                val list = screen.findViewById<RecyclerView>(R.id.channel_select_product_recycler_view)
                list.measure(0, 0)
                list.layout(0, 0, 1080, 1920)
                val item = list.findViewHolderForAdapterPosition(0)!!.itemView
                println("[player] taps ${item.findViewById<android.widget.TextView>(R.id.channel_select_item_channel_name).text}, then pay now")
                item.performClick()
                screen.findViewById<View>(R.id.channel_select_play).performClick()
            }
            "PayWebViewActivity", "PayWebViewHalfScreenActivity" -> {
                // the page covers the SDK's screen below; the browser loads the pay URL
                payPage(screens.filter { it.get() !== screen && !it.get().isFinishing }) {
                    browse(screen.intent.dataString!!)
                    println("[player] leaves the pay page (back)")
                    screen.onBackPressed()
                    screens.last().pause().stop().destroy()
                }
            }
        }
    }

    /** The player taps `login METHOD` (google when none); `nobody`: signs in nowhere. Plays the browser or HMS screen it opens. */
    private fun tapLoginMethod(page: Activity) {
        val list = page.findViewById<RecyclerView>(R.id.login_methods_list)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val methods = (list.adapter as LoginMethodAdapter).methodList
        println("[player] sees ${methods.map { it.method_id }}, taps ${words.firstOrNull() ?: "google"}")
        list.findViewHolderForAdapterPosition(methods.indexOfFirst { it.method_id == (words.firstOrNull() ?: "google") })!!.itemView.performClick()
        val next = shadowOf(app).peekNextStartedActivity() ?: return
        if (next.action == AccountAuthService.SIGN_IN_ACTION) {
            shadowOf(app).nextStartedActivity
            println("[hms] sign-in screen: the player " + if ("nobody" in words) "leaves it" else "signs in")
            shadowOf(page).receiveResult(next, if ("nobody" in words) Activity.RESULT_CANCELED else Activity.RESULT_OK, if ("nobody" in words) null else Intent())
        } else if (next.action == Intent.ACTION_VIEW && next.component == null) {
            shadowOf(app).nextStartedActivity
            away { if ("nobody" in words) println("[browser] opens ${next.dataString}, the player goes back") else browse(next.dataString!!) }
        }
    }

    /** The login app (com.example.buff): signs the login id in at the backend's sign-in page, then opens the game's callback link. */
    private fun playLoginApp() {
        val open = shadowOf(app).nextStartedActivity
        println("[buff] opened: ${open.dataString} package=${open.`package`} login_id=${open.getStringExtra("login_id")}")
        away {
            if ("nobody" !in words) browse(Backend.shared().url() + "/login?provider=buff&request_id=" + open.getStringExtra("login_id"))
            val back = Intent(Intent.ACTION_VIEW, Uri.parse(open.getStringExtra("calling_package_name") + ".logincallback://login"))
            val target = app.packageManager.resolveActivity(back, 0)!!.activityInfo
            app.startActivity(back.setClassName(target.packageName, target.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    private fun browse(url: String) =
        println("[browser] $url: " + URL(url).readText().replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ").trim())

    /** Android: another app comes to the front (the game goes to the background), then the game comes back. */
    private fun away(visit: () -> Unit) {
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        visit()
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    /** A pay page covers the SDK's [below] screens while the player is on it ([visit]); back on them, the player answers the SDK's dialogs. */
    private fun payPage(below: List<ActivityController<out Activity>>, visit: () -> Unit) {
        below.forEach { it.pause() }
        visit()
        below.forEach { it.resume() }
        answerDialogs()
    }

    /** The player answers the SDK's dialogs: "did you pay?" yes (let it check), "not found" cancel. */
    private fun answerDialogs(timeoutMs: Long = 90_000) {
        val end = System.currentTimeMillis() + timeoutMs
        var seen: AlertDialog? = null
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val d = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?
            if (d != null && d !== seen && d.isShowing) {
                seen = d
                println("[sdk dialog] ${shadowOf(d).title ?: ""} ${shadowOf(d).message}")
                if (d !is ProgressDialog) {
                    val cancel = d.getButton(AlertDialog.BUTTON_NEGATIVE).text == app.getString(R.string.cancel)
                    val button = d.getButton(if (cancel) AlertDialog.BUTTON_NEGATIVE else AlertDialog.BUTTON_POSITIVE)
                    println("[player] taps ${button.text}")
                    button.performClick()
                }
            }
            Thread.sleep(20)
        }
    }

    /** The device's Xiaomi store app: its billing service (stand-in) with the game's SKU and its client config. */
    private fun xiaomiStore() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(AppConstants.SERVICE_ACTION).setPackage(AppConstants.SERVICE_PACKAGE),
            ComponentName(AppConstants.SERVICE_PACKAGE, BillingService::class.java.name), BillingService.binder)
        BillingService.skus.put(JSONObject().put("sku", "gem_10").put("type", "inapp").put("title", "10 Gems").put("price", "0.99"))
        BillingService.clientConfig = JSONObject().put("floatingBall", JSONObject().put("panelUrl", "about:blank").put("point", 2))
            .put("startGamePopup", JSONArray().put(JSONObject().put("id", "welcome").put("popupType", 1).put("popFrequency", 1)
                .put("jumpType", 1).put("jumpUrl", "about:blank"))).toString()
    }

    /** What the store's billing client shows over the game's activity: the floating ball and its popups. */
    private fun floating() {
        shadowOf(Looper.getMainLooper()).idle()
        val ball = FloatBallController.INSTANCE
        println("[screen] floating ball ${ball.ballView?.javaClass?.simpleName} attached=${ball.ballView?.isAttachedToWindow} over ${ball.activity?.javaClass?.simpleName}")
        fun tree(v: View): String = v.javaClass.simpleName + ((v as? android.widget.TextView)?.text?.let { "\"$it\"" } ?: "") +
            ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).joinToString(", ", "[", "]") { tree(g.getChildAt(it)) } } ?: "")
        val popups = ShadowDialog.getShownDialogs().filter { it.isShowing }
        popups.forEach { println("[screen] popup ${it.javaClass.simpleName}: ${tree(it.window!!.decorView)}") }
        // the player's screen: the game's activity, the ball's window at its place, the popups centred over them
        val game = ball.activity?.window?.decorView ?: return
        val screen = Bitmap.createBitmap(game.width, game.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        game.draw(canvas)
        ball.ballView?.let { v -> canvas.save(); canvas.translate(ball.layoutParams.x.toFloat(), ball.layoutParams.y.toFloat()); v.draw(canvas); canvas.restore() }
        popups.map { it.window!!.decorView }.forEach { v ->
            canvas.save(); canvas.translate((game.width - v.width) / 2f, (game.height - v.height) / 2f); v.draw(canvas); canvas.restore() }
        val file = java.io.File("target/floating-screen.png")
        file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[screen] saved ${file.path} (${game.width}x${game.height})")
    }

    /** What the SDK's reporting did in this run: uploads at the backend, the report SDK's state, device ids. */
    private fun report(backend: Backend) {
        val uploaded = { backend.reports().flatMap { body ->
            RequestPackageV2().apply { readFrom(a_2(BeaconPayloadCodec.decode(body))) }.events.map { "${it.eventCode} (${it.params.size} params)" } } }
        val inner = VideoReportInner.getInstance()
        println("report sdk configuration: ${inner.configuration}")
        val rate = inner.eventSamplingRate
        println("sampling: report sdk events rate ${rate ?: "none (all)"} -> sampled=${SamplingUtils.shouldSample(rate)}; beacon " +
            "logReportSampleBeacon=${PrefsUtils.getString(app, "logReportSampleBeacon")} -> hit=${BeaconHttpAdapter.needReportBeacon}")
        ReportApi.reportCustomEvent("example_custom_event", mapOf("from" to "example"))
        pump(30_000) { uploaded().any { it.startsWith("example_custom_event") } }
        uploaded().forEach { println("backend /app/report: $it") }
        val visualDebug = { VisualDebugProvider().call("key_arg_visual_debug_get_debug_info", null).let { b -> b.keySet().associateWith { b.get(it) } } }
        println("visual debug, no session: ${visualDebug()}")
        // the visual-debug tool opens a session: its scan hands the SDK a debug id and the app id
        DebugInfo.Holder.INSTANCE.apply { debugId = "example-debug-1"; appId = app.packageName }
        println("visual debug, session open: ${visualDebug()}")
        val button = android.widget.Button(Robolectric.buildActivity(Activity::class.java).setup().get()).apply { id = android.R.id.button1 }
        println("visual debug element: " + DebugElementFactory.create(button).let { e ->
            "${e.elementId} params=${e.params} page=${e.page.javaClass.simpleName} clickable=${e.clickable} exposable=${e.exposable} endExposable=${e.endExposable}" })
        println("device ids: sdid=${NativeBridge.getSDIDNative()} cdid=${NativeBridge.getCDIDNative()}, backend device reports=${backend.deviceReports()}")
    }

    /** Android hands the result of a finished [screen] to the screen below that started it for one. */
    private fun returnResult(screen: Activity) {
        val caller = screens.map { it.get() }.last { it !== screen && !it.isFinishing }
        shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** The device: the packages named by installed=PKG,... ; the Jalnotro app, signed in, whose store sells the gems. */
    private fun setUpDevice() {
        args.firstOrNull { it.startsWith("installed=") }?.removePrefix("installed=")?.split(",")?.forEach { pkg ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
        }
        StoreTest.signInJalnotroApp()
        JalnotroStandIn.products += listOf("gem_10", "gem_60").map { MarketProduct(it, "guid-$it", "consumable") }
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
                val screen = Robolectric.buildActivity(cls, intent).setup()
                screens.add(screen)
                play(screen.get())
            } else if (intent != null) {
                println("[android] view ${intent.action} ${intent.dataString}")
                // the outside browser comes to the front with the pay page; the player then goes back to the game
                if (intent.dataString?.startsWith(Backend.shared().url() + "/pay") == true)
                    payPage(screens.filter { !it.get().isFinishing }) { away { browse(intent.dataString!!); println("[player] goes back to the game") } }
            }
            Thread.sleep(20)
        }
    }
}
