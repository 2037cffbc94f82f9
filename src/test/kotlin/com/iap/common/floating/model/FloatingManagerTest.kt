/*
 * Robolectric tests of FloatingManager's floating ball and popups. The first test drives the full
 * path: a client config set on BillingService, then a BillingClient connection and purchase
 * launch. It checks that the ball is attached, that one popup shows, that a tap opens WebActivity
 * with the popup's URL, and that a second bind restores the ball without a new popup. The second
 * test writes stored show times into the once_per_day preference and checks when a frequency-2
 * popup may show again.
 */
package com.iap.common.floating.model

import android.app.Activity
import android.os.Looper
import android.view.View
import com.iap.common.floating.WebActivity
import com.iap.sdk.billingclient.R
import com.iap.common.model.BillingClientTest
import com.renrinex.android.asdk.core.utils.PrefsUtils
import com.xiaomi.billingclient.BillingService
import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingClientStateListener
import com.xiaomi.billingclient.api.BillingFlowParams
import com.xiaomi.billingclient.api.BillingResult
import com.xiaomi.billingclient.api.SkuDetails
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class FloatingManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = FloatingManager.instance

    @Before
    fun reset() {
        BillingClientTest.bindBillingService()
        FloatBallController.INSTANCE.ballView = null
    }

    /**
     * Popup type, jump type and about:blank URL are fixed; only the id and popFrequency vary
     * between tests.
     */
    private fun popup(id: String, frequency: Int) =
        JSONObject().put("id", id).put("popupType", 1).put("popFrequency", frequency).put("jumpType", 1).put("jumpUrl", "about:blank")

    @Test
    fun startGamePopupShowsWithBallOnceFromBillingClientStart() {
        // The first startGamePopup entry is a plain string, so the single-dialog assertion also
        // shows that it produces no dialog.
        BillingService.clientConfig = JSONObject()
            .put("floatingBall", JSONObject().put("panelUrl", "about:blank").put("point", 2))
            .put("startGamePopup", JSONArray().put("not an object").put(popup("welcome", 1)))
            .toString()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val client = BillingClient.newBuilder(app).setListener { _, _ -> }.build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        // Each idle runs the work already posted to the main thread, so the previous call's
        // effects are in place before the next step.
        shadowOf(Looper.getMainLooper()).idle()
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(SkuDetails().apply { sku = "gem_10" }).build())
        shadowOf(Looper.getMainLooper()).idle()

        val ball = FloatBallController.INSTANCE.ballView
        assertNotNull(ball)
        assertNotNull(ball.parent)
        // ShadowDialog keeps every dialog shown during the test, so a count of 1 later on means no
        // further dialog was opened.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertTrue(TypeOnePopupController.INSTANCE.dialog.isShowing)

        // a tap on the popup opens its page
        TypeOnePopupController.INSTANCE.dialog.findViewById<View>(R.id.image).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals("about:blank", page.getStringExtra(WebActivity.EXTRA_URL))
        // Building WebActivity from the started intent and destroying it lets the manager see the
        // page close before webShowing is checked.
        Robolectric.buildActivity(WebActivity::class.java, page).setup().destroy()
        assertFalse(manager.webShowing)

        // a second setup shows the ball again, but not the once-only popup
        manager.bindActivity(WeakReference(activity), BillingService.clientConfig)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(FloatBallController.INSTANCE.ballView)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun oncePerDayPopupDoesNotShowTwiceInADay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An empty config has no startGamePopup key, so the only dialog in this test comes from
        // showFirstEligiblePopup.
        manager.bindActivity(WeakReference(activity), "{}")
        shadowOf(Looper.getMainLooper()).idle()
        // shown 25 hours ago: due again now, and then not again within the day
        PrefsUtils.putString(app, "once_per_day", JSONArray()
            .put(JSONObject().put("popUpId", "daily").put("popUpTime", System.currentTimeMillis() - 25 * 3600_000L)).toString())
        // Silences the unchecked-cast warning raised by casting to the generic ArrayList type.
        @Suppress("UNCHECKED_CAST")
        val daily = com.iap.common.model.PurchaseParser.parsePopups(JSONArray().put(popup("daily", 2))) as ArrayList<FloatingPopupInfo>

        manager.showFirstEligiblePopup(daily)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // Dismissed and idled so no dialog is still showing when the second attempt runs.
        TypeOnePopupController.INSTANCE.dismiss()
        shadowOf(Looper.getMainLooper()).idle()

        // shown 20 hours ago: the blocked try keeps that time, so the popup is due 4 hours on
        val shownAt = System.currentTimeMillis() - 20 * 3600_000L
        PrefsUtils.putString(app, "once_per_day", JSONArray()
            .put(JSONObject().put("popUpId", "daily").put("popUpTime", shownAt)).toString())
        manager.showFirstEligiblePopup(daily)
        shadowOf(Looper.getMainLooper()).idle()
        // Still one because the count covers the whole test. The stored time must then equal
        // shownAt exactly.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals(shownAt, JSONArray(PrefsUtils.getString(app, "once_per_day")).getJSONObject(0).getLong("popUpTime"))
    }
}
