package com.renrinex.android.asdk.core.activity

import android.app.Activity
import android.os.Bundle
import com.renrinex.android.asdk.core.ASDKManager

/**
 * Transparent host of the "RuStore is not installed" dialog when the purchase was started without an activity.
 * It closes with the dialog.
 */
class RustoreNotInstallAlertDialogActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ASDKManager.showRustoreNotInstallDialog(this) { finish() }
    }
}
