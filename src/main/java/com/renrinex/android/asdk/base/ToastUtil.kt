/*
 * Shows a short toast with the given text at a chosen gravity and vertical offset; a null context
 * shows nothing.
 */
package com.renrinex.android.asdk.base

import android.content.Context
import android.widget.Toast

object ToastUtil {

    @JvmStatic
    fun showToast(context: Context?, content: String, gravity: Int, yOffset: Int) {
        if (context == null) return
        val toast = Toast.makeText(context, content, Toast.LENGTH_SHORT)
        // The horizontal offset is fixed at 0, and only the vertical offset comes from the caller.
        toast.setGravity(gravity, 0, yOffset)
        toast.show()
    }
}
