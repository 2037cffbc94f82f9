package com.renrinex.android.asdk.core.net

import okhttp3.Call
import okhttp3.Response
import java.io.IOException

/** NetManager's answer to one request: a transport failure after all hosts, or the 200 response. */
interface NetCallback {
    fun onFailure(e: IOException)

    fun onResponse(call: Call, response: Response)
}
