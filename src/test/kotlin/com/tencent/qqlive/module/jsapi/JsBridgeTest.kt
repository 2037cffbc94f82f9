/*
 * Exercises the JS bridge in both directions. A page call into the injected JavaScriptBridge gets
 * an immediate 200 or 404, and its result comes later as ApJsBridge.callback scripts. JsCallback
 * splits a long result into numbered chunks and refuses a second delivery. Without a page, a
 * callback falls back to its JsEvaluator. Each test reads the scripts through the shared callback
 * regex.
 */
package com.tencent.qqlive.module.jsapi

import android.app.Activity
import android.net.Uri
import android.os.Looper
import com.tencent.qqlive.module.jsapi.api.JsCallback
import com.tencent.qqlive.module.jsapi.api.JsEvaluator
import com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient
import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import com.tencent.qqlive.module.jsapi.webview.WebViewFeature
import com.tencent.qqlive.module.jsapi.webview.WebViewFeatureImpl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.renrinex.android.asdk.channel.web.jsbridge.ApJsApi
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {

    /**
     * Matches one callback script. Group 1 is the callback id, 2 the URL-encoded payload chunk, 3
     * whether more chunks follow and 4 the chunk index. The fixed parts must match the generated
     * text space for space.
     */
    private val callback = Regex("""ApJsBridge\.callback\((\d+), 0 ,true ,"([^"]*)", (true|false), (\d+)\)""")

    @Test
    fun pageCallOfGetPayInfoIsAnsweredWithThePaymentJson() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = CustomWebView(activity, 0)
        activity.setContentView(webView)
        webView.setWebChromeClient(InjectedChromeClient(activity, "ApJsBridge", ApJsApi()))
        // paymentJson is held on ApJsApi itself, so these values are what getPayInfo answers with.
        // The & in pay_url checks the encoding round trip.
        ApJsApi.paymentJson.put("orderId", "o1").put("pay_url", "https://pay.example/?a=1&b=2")

        // What the bridge script does for ApJsBridge.getPayInfo({}, cb)
        val page = shadowOf(webView.sysWebView).getJavascriptInterface("QQLiveJavaInterface")
            as InjectedChromeClient.JavaScriptBridge
        // invoke answers at once with 200 for a known method, while the result script is expected
        // only after the main looper runs.
        val accepted = JSONObject(page.invoke("""{"method":"getPayInfo","params":{},"callbackId":3}"""))
        assertEquals(200, accepted.getInt("code"))
        shadowOf(Looper.getMainLooper()).idle()

        val call = callback.find(shadowOf(webView.sysWebView).lastEvaluatedJavascript)!!.groupValues
        assertEquals("3", call[1])
        // The chunk decodes to an envelope whose result field is itself a JSON string.
        val response = JSONObject(Uri.decode(call[2]))
        assertEquals(0, response.getInt("errCode"))
        val payment = JSONObject(response.getString("result"))
        assertEquals("o1", payment.getString("orderId"))
        assertEquals("https://pay.example/?a=1&b=2", payment.getString("pay_url"))

        val unknown = JSONObject(page.invoke("""{"method":"pay","params":{},"callbackId":4}"""))
        assertEquals(404, unknown.getInt("code"))
    }

    @Test
    fun callbackLongerThanOneChunkArrivesWhole() {
        val scripts = mutableListOf<String>()
        // A dynamic proxy implements WebViewFeature, records each loadUrl script and returns
        // false, 0 or null for other methods, so the callback runs without a real page.
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFeature::class.java)) { _, method, args ->
            if (method.name == "loadUrl") scripts.add(args[0] as String)
            if (method.returnType == Boolean::class.javaPrimitiveType) false else if (method.returnType == Int::class.javaPrimitiveType) 0 else null
        } as WebViewFeature
        val result = """{"errCode":0,"result":"{\"pay_url\":\"https://pay.example/?a=1&b=ä ö\",\"price\":\"0.99\"}"}"""

        val once = JsCallback(page, "ApJsBridge", 5, 8)
        once.deliver(result)

        val calls = scripts.map { callback.find(it)!!.groupValues }
        assertTrue(calls.size > 1)
        // The indices must run 0, 1, 2 in delivery order, and decoding the joined chunks must give
        // the text back, umlauts included.
        assertEquals((calls.indices).map { it.toString() }, calls.map { it[4] })
        // every chunk but the last says more will follow
        assertEquals(calls.indices.map { it < calls.size - 1 }.map { it.toString() }, calls.map { it[3] })
        assertEquals(result, Uri.decode(calls.joinToString("") { it[2] }))
        // A callback answers only once, so a second deliver throws.
        assertTrue(runCatching { once.deliver(result) }.exceptionOrNull() is JsCallback.JsCallbackException)
    }

    @Test
    fun resultGoesToTheEvaluatorOnceThePageIsGoneAndOrdinaryPromptsAreLeftToThePage() {
        val calls = mutableListOf<String>()
        val evaluator = object : JsEvaluator {
            override fun evaluate(script: String) { calls += script }
            override fun call(name: String, id: Int, encode: Boolean, data: String) { calls += "$name $id $encode $data" }
        }
        // With no page, the result goes to the evaluator's call as the name, the id, encode flag
        // false and the raw data.
        val callback = JsCallback(null, "ApJsBridge", 6, 0)
        callback.evaluatorRef = WeakReference(evaluator)
        callback.deliver("""{"errCode":0}""")
        assertEquals(listOf("""ApJsBridge 6 false {"errCode":0}"""), calls)

        // the X5 page's own prompt() is not a bridge call: the web view shows it
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val client = com.tencent.qqlive.module.jsapi.webclient.mtt.InjectedChromeClient(activity, ApJsApi())
        client.webView = WebViewFeatureImpl(CustomWebView(activity, 0))
        // Returning false leaves the prompt to the web view. The answer lambda never runs, so
        // calls keeps its one entry.
        assertFalse(client.onJsPrompt(null, "https://pay.example/", "Your name?", "", { calls += "answered $it" }))
        assertEquals(1, calls.size)
    }
}
