/*
 * Checks that WebChannel ends a payment as cancelled when the pay page is left early. The channel
 * is initialised from an activity with useInnerBrowser "2". The test pays from the Application and
 * builds PayWebViewHalfScreenActivity from the intent that was started. Pressing Back makes the
 * page start DialogActivity with a canceled callback link. Passing that link to
 * onOutsidePayCallback must fail the payment with a PaymentCanceledException that names the order.
 */
package com.renrinex.android.asdk.channel.web

import android.app.Activity
import android.content.Intent
import com.renrinex.android.asdk.base.ChannelConfig
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseCallback
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.login.LogContentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebChannelTest {

    @Test
    fun cancelledCallbackLinkEndsThePaymentAsCancelled() {
        // what Android does at process start from the manifest's provider entry
        Robolectric.setupContentProvider(LogContentProvider::class.java)
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val channel = WebChannel()
        // Under this config, the test expects the started intent to carry the pay URL and builds
        // PayWebViewHalfScreenActivity from it.
        channel.init(9, game, ChannelConfig(true, mapOf("useInnerBrowser" to "2")))
        var failure: Throwable? = null
        // a game may pay from its Application
        channel.pay(game.application, Payment(9, "o1", "gem_10", "cp_gem_10", "u1", "0.99", "https://pay.example/o1", null),
            object : PurchaseCallback {
                override fun onSucceed(purchase: Purchase) {}
                override fun onFailed(error: Throwable) { failure = error }
            })

        // the half-screen page opens the pay URL; Back while it still loads cancels
        val pageIntent = shadowOf(game.application).nextStartedActivity
        assertEquals("https://pay.example/o1", pageIntent.dataString)
        // Android requires NEW_TASK when an activity is started from a non-Activity context such
        // as the Application.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, pageIntent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        val page = Robolectric.buildActivity(PayWebViewHalfScreenActivity::class.java, pageIntent).setup().get()
        // Back is pressed right after setup, before the page has loaded.
        page.onBackPressed()
        val link: Intent = shadowOf(page).nextStartedActivity
        assertEquals(DialogActivity::class.java.name, link.component!!.className)
        // The link uses the scheme "<package>.asdkcallback" with status=canceled, and the page
        // finishes itself after sending it.
        assertEquals("${page.packageName}.asdkcallback://common?status=canceled", link.dataString)
        assertTrue(page.isFinishing)

        // DialogActivity hands the link to the paying channel
        channel.onOutsidePayCallback(page, link.data!!)
        assertTrue(failure is PaymentCanceledException)
        // The cancellation message includes the order id "o1".
        assertTrue(failure!!.message!!.contains("o1"))
    }
}
