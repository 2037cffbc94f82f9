/*
 * Runs a browser login end to end. The SDK is initialised against the shared local Backend,
 * LoginActivity is built from the intent ASDKManager.login starts, the vk row is clicked, and the
 * process lifecycle is cycled by hand as if the player came back from the browser. Whether the
 * sign-in URL was fetched decides between a user and a timeout. Results land in the listener
 * fields user and error, which backToGame polls.
 */
package com.renrinex.android.asdk.core.login

import android.app.Application
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginTimeOutException
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.SDKInitConfig
import com.renrinex.android.asdk.channel.StoreTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private var user: LoginUserInfo? = null
    private var error: Throwable? = null

    @Before
    fun initSdk() {
        // Backend.shared() sets the asdk.host property the SDK reads its server from, so it runs
        // before ASDKManager.init.
        Backend.shared()
        // What Android does at process start from the manifest's provider entry.
        Robolectric.setupContentProvider(LogContentProvider::class.java)
        ASDKManager.init(app, SDKInitConfig("demo_app"))
        // The login methods arrive asynchronously, and startVkLogin needs the vk row from them.
        StoreTest.until("login methods") { LoginManager.loginMethods.isNotEmpty() }
    }

    /** The game logs in, the player taps VK (a browser login): returns the URL the browser is opened at. */
    private fun startVkLogin(): Uri {
        ASDKManager.login(app, object : LoginListener {
            override fun onSucceed(loginId: String, userInfo: LoginUserInfo) { user = userInfo }
            override fun onFailed(loginId: String, throwable: Throwable) { error = throwable }
        })
        // ASDKManager.login only starts LoginActivity by intent, so the test takes that intent
        // from Robolectric and builds the activity from it.
        val page = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.login_methods_list)
        // Without measure and layout the list creates no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val vk = (list.adapter as LoginMethodAdapter).methodList.indexOfFirst { it.method_id == "vk" }
        list.findViewHolderForAdapterPosition(vk)!!.itemView.performClick()
        return shadowOf(app).nextStartedActivity.data!!
    }

    /** Android tells the app it went to the browser and came back. */
    private fun backToGame() {
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        StoreTest.until("login result") { user != null || error != null }
    }

    @Test
    fun browserSignInEndsInThatUser() {
        val signInPage = startVkLogin()
        URL(signInPage.toString()).readText()
        backToGame()
        assertNull(error)
        // openId is o_ plus the first 16 hex digits of the SHA-256 of provider:account. For this
        // login the Backend hashes vk:player, player being its default account.
        val hash = MessageDigest.getInstance("SHA-256").digest("vk:player".toByteArray())
        assertEquals("o_" + hash.joinToString("") { "%02x".format(it) }.take(16), user!!.openId)
        assertEquals("Player One", user!!.name)
    }

    @Test
    fun loginNobodyCompletesTimesOut() {
        // The page is not fetched, so no request id is signed in and the flow is expected to end
        // in LoginTimeOutException.
        startVkLogin()
        backToGame()
        assertTrue("$error", error is LoginTimeOutException)
    }
}
