/*
 * Presents the login method picker and receives the Huawei account sign-in result. onCreate reads
 * the login id, then picks the layout and column count from the orientation and LoginManager's
 * available methods. It reports a page-show event, then fills the list adapter and a clickable
 * contact link. onActivityResult sends a successful account to LoginManager.onAuthAccountResult
 * with the running task's listener, and sends a failure to that listener's onFailed.
 */
package com.renrinex.android.asdk.core.login

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.log.LoggerFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shared across instances: every onCreate overwrites loginId and currentActivity, and the sign-in
 * result path reads loginId from here.
 */
class LoginActivity : Activity(){
    companion object {
        // Request code of the Huawei account sign-in intent
        const val requestCodeSignIn = 1000
        val logger = LoggerFactory.getLogger("loginLog|LoginActivityLog|HwLoginTask")
        var loginId = ""
        var loginListener: LoginListener? = null
        var currentActivity : LoginActivity? = null
    }
    /**
     * Resolved on first access, which only works after setContentView has run.
     */
    private val root : ConstraintLayout by lazy { findViewById(R.id.root) }

    fun isLandscape(): Boolean{
        val configuration = resources.configuration
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the sign-in request code is handled; results for any other code are ignored.
        when (requestCode) {
            requestCodeSignIn -> {
                logger.info("onActivitResult of sigInInIntent, request code: $requestCodeSignIn")
                val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data)
                if (authAccountTask.isSuccessful) {
                    val authAccount = authAccountTask.result!!
                    logger.info("onActivitResult of sigInInIntent, request code: $requestCodeSignIn")
                    // The auth result is handled on the IO dispatcher, off the main thread. It goes
                    // to the running task's listener proxy, as on the silent path; with no task, a
                    // successful sign-in is dropped.
                    CoroutineScope(Dispatchers.IO).launch {
                        LoginManager.loginTask?.listener?.let {
                            LoginManager.onAuthAccountResult(this@LoginActivity, authAccount, loginId, it)
                        }
                    }
                } else {
                    logger.error("huawei--sign in failed code: " + (authAccountTask.exception as ApiException).statusCode)
                    // On failure the activity finishes first, and the task's listener then gets
                    // the exception; with no task, the failure is only logged.
                    finish()
                    LoginManager.loginTask?.listener?.onFailed(loginId, authAccountTask.exception!!)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = this
        // A missing extra passes through the string template as the text "null", so loginId always
        // holds some string.
        loginId = "${intent.getStringExtra("login_id")}"
        logger.debug("LoginActivity onCreate")

        // Landscape with exactly one login method gets its own layout; for example, landscape with
        // two methods, or portrait with one, uses login_activity.
        if (isLandscape() && LoginManager.getAvailableLoginMethods().size == 1) {
            setContentView(R.layout.login_activity_item_size_1)
        } else {
            setContentView(R.layout.login_activity)
        }

        // The map is filled in an init block of an anonymous LinkedHashMap subclass, so the keys
        // are sent in the order they are put. login_methods is an empty string when there are no
        // methods, and otherwise the list's toString of method ids, such as "[a, b]".
        LoginReporter.reportEvent("login_select_page_show", object : LinkedHashMap<String, Any>() {
            init {
                put("package_name", ASDKManager.app!!.packageName)
                put("login_id", loginId)
                put("login_method_num", LoginManager.getAvailableLoginMethods().size)
                put("login_methods", if (LoginManager.getAvailableLoginMethods().size == 0) "" else LoginManager.getAvailableLoginMethods().map { it.method_id }.toString())
            }
        })

        if (window != null) {
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // These steps make the status bar transparent, let the layout draw under it, and ask for
        // dark status bar icons.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        var uiOption = window.decorView.systemUiVisibility
        uiOption = uiOption or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.decorView.systemUiVisibility = uiOption or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        val decor = window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        val loginMethodsList = findViewById<RecyclerView>(R.id.login_methods_list)
        // Two columns are used only in landscape with three or more methods; for example, four
        // methods in landscape fill two rows of two, while portrait always uses one column.
        if (isLandscape() && LoginManager.getAvailableLoginMethods().size >= 3) {
            loginMethodsList.layoutManager = GridLayoutManager(this, 2)
        } else {
            loginMethodsList.layoutManager = GridLayoutManager(this, 1)
        }

        val loginMethodAdapter = LoginMethodAdapter(this).apply {
            updateData(LoginManager.getAvailableLoginMethods(), LoginActivity.loginId)
        }
        loginMethodsList.adapter = loginMethodAdapter

        findViewById<TextView>(R.id.contact_us_view).apply {
            val contactUsStr = "${this@LoginActivity.resources.getString(R.string.already_have_an_account)} ${this@LoginActivity.resources.getString(R.string.contact_us_s)}"
            // The text after the question mark becomes a colored, underlined link
            if (contactUsStr.contains("?")) {
                // Text after the first "?" (up to any second one) is styled. For "Have an account?
                // Contact us", str is " Contact us" and start is 16, just after the "?", so the
                // spans run to the end.
                val str = contactUsStr.split("?")[1]
                val start = contactUsStr.indexOf(str)
                val spannableString = SpannableString(contactUsStr)
                val bgColor = ContextCompat.getColor(this@LoginActivity, R.color.button_bg_blue)
                spannableString.setSpan(ForegroundColorSpan(bgColor), start, start + str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                spannableString.setSpan(UnderlineSpan(), start, start + str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                // FindAccountSpan receives the tap. LinkMovementMethod is what delivers taps to
                // such spans, and a zero highlight color hides the pressed background.
                spannableString.setSpan(FindAccountSpan(this@LoginActivity, bgColor), start, start + str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

                movementMethod = LinkMovementMethod.getInstance()
                highlightColor = 0x00000000
                text = spannableString
            }
        }
        // Applied last, this lets the window extend beyond the screen edges, behind the system
        // bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

    }

    /**
     * Empty and without a super call, so the back key leaves this page open.
     */
    override fun onBackPressed() {
    }
}
