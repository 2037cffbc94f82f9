/*
 * Shows the available login methods as RecyclerView rows and starts a login when a row is tapped.
 * updateData replaces the list and login id and redraws every row. Each row shows either an icon
 * and title or a dedicated button, chosen by isHuaWeiLogin(). A tap does several things in order.
 * It caches the method under the login id and reports a click event. It then picks a login task by
 * method type and records it in LoginManager's login state and loginTask field before showing the
 * task's loading UI.
 */
package com.renrinex.android.asdk.core.login

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.login.task.buff.DialogLoginTask
import com.renrinex.android.asdk.core.login.task.hwlogin.HwLoginTask
import com.renrinex.android.asdk.core.login.task.webview.WebViewLoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The context is expected to be a LoginActivity, which is needed for the landscape layouts and the
 * click flow.
 */
class LoginMethodAdapter(activity: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context = activity
    var methodList: ArrayList<LoginMethod> = arrayListOf()
    var loginId: String = ""

    /**
     * Stores a copy of the list, so later changes to the caller's list don't reach the rows until
     * the next call.
     */
    fun updateData(list: List<LoginMethod>, loginId: String) {
        methodList = ArrayList(list)
        this.loginId = loginId
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return methodList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as LoginMethodViewHolder
        // A position past the end leaves the row bound to its previous contents instead of
        // throwing.
        if (methodList.size > position) {
            val loginMethod = methodList[position]
            viewHolder.bind(loginMethod, loginId)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // viewType is ignored, so the layout depends on the list size when the holder is created.
        // In landscape, 1 or 2 methods get their own layouts, while 3 or more use the default
        // layout, as portrait always does.
        if (context is LoginActivity && context.isLandscape()) {
            if (methodList.size == 2) {
                return LoginMethodViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.login_method_item_land_2,
                        parent,
                        false
                    )
                )
            } else if (methodList.size == 1) {
                return LoginMethodViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.login_method_item_land_1,
                        parent,
                        false
                    )
                )
            }
        }

        return LoginMethodViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.login_method_item,
                parent,
                false
            )
        )
    }

    class LoginMethodViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

        private val itemRoot = rootView

        /**
         * All three layouts must contain these ids, since the same holder binds any of them.
         */
        private val iconView: ImageView = itemView.findViewById(R.id.login_methods_icon)
        private val titleView: TextView = itemView.findViewById(R.id.login_methods_text)
        private val huaweiButton: View = itemView.findViewById(R.id.huawei_id_auth_button)

        fun bind(loginMethod: LoginMethod, loginId: String) {

            // For this method only the button is shown, with no title text or icon load.
            if (loginMethod.isHuaWeiLogin()) {
                iconView.visibility = View.GONE
                titleView.visibility = View.GONE
                huaweiButton.visibility = View.VISIBLE
            } else {
                iconView.visibility = View.VISIBLE
                titleView.visibility = View.VISIBLE
                huaweiButton.visibility = View.GONE

                titleView.text = loginMethod.title
                Glide.with(ASDKManager.app).load(loginMethod.icon).into(iconView)
            }

            // The click does nothing while LoginActivity.loginListener is null. The row must have
            // been inflated with a LoginActivity context for the cast below.
            itemRoot.setOnClickListener {
                LoginActivity.loginListener?.let {

                    val activity = itemRoot.context as LoginActivity

                    //将当前id缓存起来
                    LoginManager.loginCache.put(loginId, loginMethod)

                   LoginReporter.reportEvent(
                       "login_method_click",
                       mapOf(
                           "package_name" to ASDKManager.app.packageName,
                           "login_id" to loginId,
                           "login_method_name" to loginMethod.method_id
                       )
                   )

                    val listener = LoginListenerProxy(it)
                    // TYPE_APP maps to DialogLoginTask and TYPE_HUAWEI to HwLoginTask. Any other
                    // type, including unknown ones, falls back to WebViewLoginTask.
                    val loginTask = when {
                        loginMethod.type == LoginMethod.TYPE_APP -> DialogLoginTask(
                            loginId,
                            loginMethod,
                            listener
                        )
                        loginMethod.type == LoginMethod.TYPE_HUAWEI -> HwLoginTask(loginId, loginMethod, listener)
                        else -> WebViewLoginTask(
                            loginId,
                            loginMethod,
                            listener
                        )
                    }
                    // The state and LoginManager.loginTask are set before showLoading runs, so
                    // they already hold this task while its UI is shown.
                    LoginManager.getLoginState().state = LoginState.Logging(loginTask)
                    LoginManager.logger.info(
                        StringBuilder("start login. ").append(
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))
                        ).append(", msg: ").append(loginTask).toString()
                    )
                    LoginManager.loginTask = loginTask
                    loginTask.showLoading(activity)
                }
            }

            // Forwards to the row's click handler, so the button runs the same login flow as
            // tapping the row.
            huaweiButton.setOnClickListener {
                itemRoot.performClick()
            }
        }
    }
}
