package com.renrinex.android.asdk.channel.rustore

import android.content.DialogInterface

/**
 * The store dialog was shown over a billing page that never opened the payment: once it is dismissed, that page
 * is closed.
 */
internal class PaymentDismissListener(private val channel: RustoreChannel) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        channel.billingActivity?.finish()
        channel.billingActivity = null
    }
}
