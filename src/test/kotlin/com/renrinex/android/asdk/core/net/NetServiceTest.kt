/*
 * Calls the SDK's network service and NetCore directly against the shared local Backend. In the
 * service tests init_asdk goes first, because it returns the key that later calls are signed and
 * encrypted with, and that key is set on ASDKManager.signKey before any other call. An error
 * retcode from the Backend is expected to come back as ASDKNetworkException.
 */
package com.renrinex.android.asdk.core.net

import android.content.pm.Signature
import backend.Backend
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.login.LogContentProvider
import com.renrinex.android.asdk.core.net.entity.CreateOrderReq
import com.renrinex.android.asdk.core.net.entity.DeviceInfo
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SDK's own service and NetManager against the backend stand-in, in the SDK's wire format. */
@RunWith(RobolectricTestRunner::class)
class NetServiceTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = Backend.shared()
        // What Android does at process start from the manifest's provider entry.
        Robolectric.setupContentProvider(LogContentProvider::class.java)
        // The Backend's init_asdk rejects any app id other than the one in its data, with retcode
        // 10001.
        ASDKManager.appIdValue = "demo_app"
    }

    @Test
    fun initThenProductsDecodeFromTheBackend() = runBlocking {
        // withTimeout turns a request that never returns into a failure after 20 s, where
        // runBlocking would otherwise hang.
        val init = withTimeout(20_000) { ASDKManager.service.fetchSdkInit() }
        // The Backend lists its own base URL as the only biz host.
        assertEquals(listOf(backend.url()), init.hosts?.biz)
        assertEquals("google", init.loginMethodList!![0].method_id)
        // Later calls are signed and encrypted with the key init_asdk handed out.
        ASDKManager.signKey = init.encryption!!.privateKey

        // Unknown ids are dropped from the product map, so nope leaves only gem_10.
        val rsp = withTimeout(20_000) { ASDKManager.service.getProducts(GetProductReq(listOf("gem_10", "nope"), 1L)) }
        assertEquals(setOf("gem_10"), rsp.products!!.keys)
        assertEquals("0.99", rsp.products!!["gem_10"]!!.price)
    }

    @Test
    fun failingRetcodeEndsInNetworkException() = runBlocking {
        ASDKManager.signKey = withTimeout(20_000) { ASDKManager.service.fetchSdkInit() }.encryption!!.privateKey
        // The order id is new, so the Backend passes its duplicate check (20001) and fails on the
        // unknown product with 20002.
        val req = CreateOrderReq("demo_app", 0L, "u1", "", "o-missing-product", "", "no_such_product", "", "", DeviceInfo.EMPTY, 1L, "{}", "")
        try {
            withTimeout(20_000) { ASDKManager.service.createOrder(req) }
            fail("create_order for an unknown product must fail")
        } catch (e: ASDKNetworkException) {
            assertEquals(20002, e.retcode)
        }
    }

    @Test
    fun initContextChecksTheApkSignature() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's package manager lets the test set the signature bytes that initContext
        // reads for this package.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("a1b2c3d4"))
        // sha1 of the bytes a1 b2 c3 d4, as data.json's apkSign holds it
        assertNull(NetCore.initContext(app, "512f5886a552c08b1f75ec01abee6590b36922ca", ""))
        assertNotNull(NetCore.initContext(app, "0000000000000000000000000000000000000000", ""))
    }

    @Test
    fun bodyWithoutContentTypeIsStillSent() {
        // toRequestBody without a media type gives a body with no Content-Type. Any status code
        // shows that the client sent it without throwing.
        val request = Request.Builder().url(backend.url() + "/upload").post(ByteArray(1).toRequestBody()).build()
        NetCore.createClient(true).newCall(request).execute().use { assertTrue(it.code > 0) }
    }
}
