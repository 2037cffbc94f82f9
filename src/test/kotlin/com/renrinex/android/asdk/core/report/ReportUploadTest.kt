package com.renrinex.android.asdk.core.report

import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.test.platform.app.InstrumentationRegistry
import backend.Backend
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.ProxyInstrumentation
import com.renrinex.android.asdk.core.login.LogContentProvider
import com.renrinex.android.asdk.core.rainbow.ConfigMapCallback
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.core.report.beacon.BeaconHttpAdapter
import com.renrinex.android.asdk.core.report.beacon.BeaconPayloadCodec
import com.renrinex.android.asdk.core.utils.DeviceInfoUtils
import com.renrinex.android.asdk.core.utils.PrefsUtils
import com.tencent.beacon.pack.RequestPackageV2
import com.tencent.beacon.pack.a_2
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The SDK's reporting (DaTong -> Beacon -> BeaconHttpAdapter) and remote config against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReportUploadTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = Backend.shared()
        // What Android does at process start from the manifest's provider entry.
        Robolectric.setupContentProvider(LogContentProvider::class.java)
        ASDKManager.appIdValue = "demo_app"
        ASDKManager.app = app
        // A host app has these; the test app has none.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        DeviceInfoUtils.packageInfo.versionName = "2.4.0"
        DeviceInfoUtils.packageInfo.signatures = arrayOf(Signature("a1b2c3d4"))
    }

    /** Event codes of every Beacon package the backend received, decoded as the adapter encodes them. */
    private fun uploadedCodes(): List<String> = backend.reports().flatMap { body ->
        RequestPackageV2().apply { readFrom(a_2(BeaconPayloadCodec.decode(body))) }.events.map { it.eventCode }
    }

    private fun awaitUpload(code: String) {
        val end = System.currentTimeMillis() + 30_000
        while (code !in uploadedCodes()) {
            check(System.currentTimeMillis() < end) { "$code never reached /app/report: ${uploadedCodes()}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun eventsReachTheReportHostUnlessSampledOut() {
        ASDKManager.initReport(app)
        // Beacon sampling misses (0 of 100): only the events named in needReportKey still go out.
        PrefsUtils.putString(app, "logReportSampleBeacon", "0")
        PrefsUtils.putString(app, "needReportKey", "asdk_init_result")
        BeaconHttpAdapter.loadConfig()
        // Other tests' inits share the backend: count only what this test adds.
        val before = uploadedCodes().count { it == "channel_init_result" }

        PaymentReporter.reportChannelInitResult("WebChannel", "1", null)
        PaymentReporter.reportAsdkInitResult(null)
        awaitUpload("asdk_init_result")
        // Both went through the one report thread in order, so the first is decided by now.
        assertEquals(before, uploadedCodes().count { it == "channel_init_result" })
    }

    @Test
    fun outsideWebStartsAreReportedAndStillStarted() {
        ASDKManager.initReport(app)
        PrefsUtils.putString(app, "logReportSampleBeacon", "100")
        BeaconHttpAdapter.loadConfig()
        val proxy = ProxyInstrumentation(InstrumentationRegistry.getInstrumentation())
        val url = "https://help.other.example/faq"
        // The fragment form (String target), handed on to the wrapped instrumentation's own overload.
        proxy.execStartActivity(app, null, null, "fragment", Intent(Intent.ACTION_VIEW, Uri.parse(url)), -1, null)

        assertEquals(url, shadowOf(app).nextStartedActivity?.dataString)
        // No report while a purchase or login is open; another test may not leave one open.
        assertFalse(ASDKManager.isisPaying() || ASDKManager.isLogining)
        awaitUpload("asdk_load_web_url")
    }

    @Test
    fun fetchedConfigReachesListenersOverTheCachedOne() = runBlocking {
        ASDKManager.signKey = withTimeout(20_000) { ASDKManager.service.fetchSdkInit() }.encryption!!.privateKey
        app.getSharedPreferences("rainbow_config", Context.MODE_PRIVATE).edit()
            .putString("config_key", """{"queryOrderStatusMaxTimes":"3"}""").commit()
        RainbowConfigUtils.loadConfig()
        val heard = LinkedBlockingQueue<Map<String, String>>()
        RainbowConfigUtils.requestConfigs(arrayOf("queryOrderStatusMaxTimes"), ConfigMapCallback { heard.add(HashMap(it)) })

        // data.json's value replaces the one cached from the last run.
        assertEquals("7", heard.poll(20, TimeUnit.SECONDS)?.get("queryOrderStatusMaxTimes"))
        assertEquals("7", RainbowConfigUtils.getConfig("queryOrderStatusMaxTimes"))
    }
}
