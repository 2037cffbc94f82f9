/*
 * Stand-ins of the Jalnotro store SDK's screens (ru.jalnotro.sdk.presentation), written for this project. The pay
 * page answers with JalnotroStandIn.paid and closes; the sign-in and error screens have nothing to show here and
 * close.
 */
package ru.jalnotro.sdk.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.jalnotro.sdk.JalnotroStandIn
import ru.jalnotro.sdk.presentation.entity.NoAppInstalledDialogType
import java.util.concurrent.ConcurrentHashMap

class PayActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(REQUEST_ID)?.let { pending.remove(it) }?.invoke(JalnotroStandIn.paid)
        finish()
    }

    internal companion object {
        const val REQUEST_ID = "requestId"
        val pending = ConcurrentHashMap<String, (Boolean) -> Unit>()
    }
}

open class ClosingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}

class AuthorizationActivity : ClosingActivity()

class ErrorDialogActivity : ClosingActivity() {
    companion object {
        @JvmStatic
        fun getIntent(context: Context, type: NoAppInstalledDialogType): Intent =
            Intent(context, ErrorDialogActivity::class.java).putExtra("type", type.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
