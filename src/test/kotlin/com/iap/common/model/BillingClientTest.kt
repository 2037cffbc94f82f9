/*
 * Exercises the com.iap billing client and the H5 purchase bridge under Robolectric, with
 * bindService routed to BillingService's binder. The first test fills BillingService's static sku
 * and owned JSON arrays, connects a BillingClient, runs both queries, and checks the parsed
 * SkuDetails and Purchase fields. The second test stores three orders under the "unknown_orders"
 * preference, then checks what queryPurchases loads into the web view and what it leaves stored.
 * bindBillingService runs before each test and is also called from MiGlobalPayChannelTest, so it
 * resets the shared static state all of these tests touch.
 */
package com.iap.common.model

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import com.iap.common.constants.AppConstants
import com.iap.common.floating.model.FloatingManager
import com.iap.common.listener.ResponseCallback
import com.iap.common.web.FloatWebView
import com.renrinex.android.asdk.core.utils.PrefsUtils
import com.xiaomi.billingclient.BillingService
import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingClientStateListener
import com.xiaomi.billingclient.api.BillingResult
import com.xiaomi.billingclient.api.Purchase
import com.xiaomi.billingclient.api.SkuDetails
import com.xiaomi.billingclient.api.SkuDetailsParams
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingClientTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so each one starts with empty BillingService arrays and no client
     * connection left in BillingHolder.
     */
    @Before
    fun bindStandIn() = bindBillingService()

    @Test
    fun skuDetailsAndPurchasesParsedFromServiceJson() {
        // One sku whose nested offer details hold 990000 micros; the test later reads this value
        // back as a Long.
        BillingService.skus.put(JSONObject("""{"sku":"gem_10","type":"inapp","title":"10 gems","price":"0.99",
            "oneTimePurchaseOfferDetails":{"formattedPrice":"0.99","priceAmountMicros":990000,"priceCurrencyCode":"USD"}}"""))
        BillingService.owned.put(JSONObject("""{"orderId":"MI1","purchaseToken":"t1","purchaseState":0,
            "obfuscatedProfileId":"order-1","skus":[{"id":"gem_10"}]}"""))
        // A non-object entry in owned. The test still expects exactly one purchase, so the client
        // has to skip this entry rather than fail the whole query.
        BillingService.owned.put("not an object")
        val client = BillingClient.newBuilder(app).setListener { _, _ -> }.build()
        var setup: BillingResult? = null
        // The listener's result is read only after the main looper below has run its queued work.
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) { setup = billingResult }
            override fun onBillingServiceDisconnected() {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        // The queries below need this successful setup, which reports code 0 here.
        assertEquals(0, setup!!.responseCode)

        var skus: List<SkuDetails>? = null
        var purchases: List<Purchase>? = null
        // gem_99 is requested but is not in skus. Only gem_10 comes back, so unknown ids are
        // dropped silently.
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(listOf("gem_10", "gem_99")).setType("inapp").build()) { _, l -> skus = l }
        client.queryPurchasesAsync("inapp") { _, l -> purchases = l }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("gem_10"), skus!!.map { it.sku })
        assertEquals("0.99", skus!![0].price)
        assertEquals(990000L, skus!![0].oneTimePurchaseOfferDetails.priceAmountMicros)
        assertEquals(1, purchases!!.size)
        val purchase = purchases!![0]
        // The order id, token and profile id are taken from the owned JSON fields of the same
        // names.
        assertEquals(listOf("MI1", "t1", "order-1"), listOf(purchase.orderId, purchase.purchaseToken, purchase.obfuscatedProfileId))
        // In the JSON, skus is an array of objects that each carry an id. The Purchase exposes
        // them as a flat list of those ids.
        assertEquals(listOf("gem_10"), purchase.skus)
    }

    @Test
    fun h5QueryPurchasesDropsOrdersOlderThan96Hours() {
        val now = System.currentTimeMillis()
        val hour = 3600_000L
        // "old" is 97 hours old, one hour past the 96-hour cutoff. "new" is one hour old. "other"
        // is also one hour old but belongs to another package.
        PrefsUtils.putString(app, "unknown_orders", JSONArray()
            .put(JSONObject().put("orderTime", now - 97 * hour).put("pkg", app.packageName).put("orderId", "old"))
            .put(JSONObject().put("orderTime", now - hour).put("pkg", app.packageName).put("orderId", "new"))
            .put(JSONObject().put("orderTime", now - hour).put("pkg", "other.app").put("orderId", "other"))
            .toString())
        // The holder's package is set to the app's package, which matches the "pkg" of "old" and
        // "new".
        FloatingStateHolder.instance.packageName = app.packageName
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bridge = H5PurchaseBridge()
        // The bridge answers by loading into this web view, so it needs one created on a live
        // activity.
        bridge.webView = FloatWebView(activity)
        val answers = mutableListOf<String>()
        bridge.queryPurchases(app, "inapp", H5Result(object : ResponseCallback {
            override fun onSuccess(data: String) { answers.add(data) }
            override fun onFailure(code: Int, msg: String) { answers.add("fail $code") }
        }))
        shadowOf(Looper.getMainLooper()).idle()

        // The answer is a URL whose JSON lists only "new". "old" is past 96 hours and "other" has
        // a different pkg.
        val url = shadowOf(bridge.webView).lastLoadedUrl
        assertTrue(url, url.contains("\"orderList\":[{\"id\":\"new\"}]"))
        val kept = PrefsUtils.getString(app, "unknown_orders")
        // The stored list keeps "other" and loses "old": stale orders are pruned from the
        // preference, while other packages' orders stay.
        assertTrue(kept, kept.contains("other") && !kept.contains("old"))
        // Nothing reaches the ResponseCallback; the result goes only through the web view.
        assertTrue(answers.isEmpty())
    }

    companion object {
        /**
         * Lets bindService reach the billing service stand-in, empty and disconnected, with no
         * floating state left from an earlier test.
         */
        fun bindBillingService() {
            val app = RuntimeEnvironment.getApplication()
            // Without this mapping, bindService to the service package finds nothing and
            // startConnection cannot connect.
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(AppConstants.SERVICE_PACKAGE, BillingService::class.java.name), BillingService.binder)
            // JSONArray has no clear method, so entries are removed from index 0 until the array
            // is empty.
            while (BillingService.skus.length() > 0) BillingService.skus.remove(0)
            while (BillingService.owned.length() > 0) BillingService.owned.remove(0)
            // Resets flags set by earlier tests, such as payNext in MiGlobalPayChannelTest, so
            // they do not carry into the next test.
            BillingService.clientConfig = ""
            BillingService.payNext = false
            // FloatingManager and BillingHolder are singletons that outlive a test. Releasing them
            // and nulling their fields returns them to the unconnected state the tests start from.
            FloatingManager.instance.release()
            FloatingManager.instance.configReceiver = null
            BillingHolder.instance.apply {
                connectionState = 0
                connecting = false
                billingManager = null
                floatingConfig = null
                floatingActivity = null
                floatingShown = false
            }
        }
    }
}
