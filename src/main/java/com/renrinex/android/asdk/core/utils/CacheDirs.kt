package com.renrinex.android.asdk.core.utils

import android.content.Context
import java.io.File

object CacheDirs {
    /** The HTTP client's disk cache folder inside the app's cache dir, made on first use. */
    @JvmStatic
    fun getCacheDir(context: Context): File = File(context.cacheDir, "asdk_http").apply { mkdirs() }
}
