/*
 * Bridges a WebView page and native code: the page calls the annotated methods and gets each
 * answer back through its JsCallback as a JsBridgeResponse string, while dispatchEvent pushes
 * named events to the page. Headers and payment data sit in companion fields, so all instances
 * share them.
 */
package com.renrinex.android.asdk.channel.web.jsbridge

import android.view.Gravity
import com.tencent.qqlive.module.jsapi.api.BaseJsApi
import com.tencent.qqlive.module.jsapi.api.H5Message
import com.tencent.qqlive.module.jsapi.api.JsApiMethod
import com.tencent.qqlive.module.jsapi.api.JsCallback
import com.renrinex.android.asdk.base.ToastUtil
import org.json.JSONException
import org.json.JSONObject

class ApJsApi : BaseJsApi() {

    private val outSideWhiteList = arrayListOf<String>()
    private val insideWhiteList = arrayListOf<String>()

    init {
        initInsideWhiteList()
        initOutSideWhiteList()
    }

    private fun initInsideWhiteList() {
      insideWhiteList.add("buffbufff.com")
      insideWhiteList.add("apkpure.com")
    }

    fun dispatchEvent(eventName: String, data: Any? = null) {
        val bridgeResponse = JsBridgeResponse(null, data)
        publishMessageToH5(H5Message("event", eventName, bridgeResponse.jsonString))
    }

    @JsApiMethod
    @Throws(JsCallback.JsCallbackException::class)
    fun getPayInfo(params: JSONObject, callback: JsCallback) {
        // The payment JSON is sent as text, so the page sees whatever it held at call time.
        callback.deliver(JsBridgeResponse(null, paymentJson.toString()).jsonString)
    }

    @JsApiMethod
    @Throws(JsCallback.JsCallbackException::class, JSONException::class)
    fun setHeader(params: JSONObject, callback: JsCallback) {
        // Clearing first means keys from an earlier call never survive. Each value is stored via
        // toString, so {"a":1} stores "1" under a.
        headers.clear()
        params.keys().forEach { key ->
            val value = params.get(key).toString()
            headers[key] = value
        }
        callback.deliver(JsBridgeResponse(null, null).jsonString)
    }

    @JsApiMethod
    @Throws(JsCallback.JsCallbackException::class)
    fun toast(params: JSONObject, callback: JsCallback) {
        // Falls back to the WebView context when no activity is attached. A missing content key
        // still shows a toast.
        val activity = getActivity() ?: getWebViewFeature()?.context
        val content = params.optString("content")
        ToastUtil.showToast(activity, content, Gravity.BOTTOM, 0)
        callback.deliver(JsBridgeResponse(null, null).jsonString)
    }


    private fun initOutSideWhiteList() {

    }

    companion object {
        const val INJECT_NAME: String = "ApJsBridge"
        const val LEVEL_OUTSIDE: Int = 1
        const val LEVEL_INSIDE: Int = 100
        const val LEVEL_INVALID: Int = -1

        const val EVENT_ON_APP_ADDED: String = "onAppAdded"
        const val EVENT_ON_APP_REMOVED: String = "onAppRemoved"
        const val EVENT_ON_MENU_ITEM_CLICK: String = "onMenuItemClick"

        const val EVENT_DOWNLOAD_START: Int = 1
        const val EVENT_DOWNLOAD_FINISHED: Int = 2
        const val EVENT_DOWNLOAD_REMOVED: Int = 3
        @JvmField
        val headers = HashMap<String, String>()
        @JvmField
        val paymentJson = JSONObject()
    }
}
