/*
 * Stand-in of the Jalnotro store SDK's permission screen (ru.jalnotro.sdk.presentation.permission), written for
 * this project: nothing to ask here, it closes.
 */
package ru.jalnotro.sdk.presentation.permission

import android.content.Context
import android.content.Intent
import ru.jalnotro.sdk.presentation.ClosingActivity

class PermissionDialogActivity : ClosingActivity() {
    companion object {
        @JvmStatic
        fun getIntent(context: Context): Intent =
            Intent(context, PermissionDialogActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
