/*
 * WebChromeClient for the X5 web view that injects a JS bridge and carries JS calls into a
 * JsApiDispatcher. Calls arrive two ways: through the JsInvoker object added with
 * addJavascriptInterface, or through onJsPrompt. Both paths dispatch the JSON message, parse the
 * returned JSON and, unless its code is 100, report it through JsApiReporter and hand it back to
 * the page. onProgressChanged injects the preload and bridge scripts once per URL after progress
 * passes 25, using the injected and lastUrl fields as shared state. The webView field must be set
 * by the caller before progress events arrive, or neither the Java interface nor prompt dispatch
 * is used.
 */
package com.tencent.qqlive.module.jsapi.webclient.mtt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.qqlive.module.jsapi.api.BaseJsApi;
import com.tencent.qqlive.module.jsapi.api.JsApiBase;
import com.tencent.qqlive.module.jsapi.api.JsApiDispatcher;
import com.tencent.qqlive.module.jsapi.api.JsBridgeScripts;
import com.tencent.qqlive.module.jsapi.export.JsApiReporter;
import com.tencent.qqlive.module.jsapi.export.JsExportLogger;
import com.tencent.qqlive.module.jsapi.export.JsExportState;
import com.tencent.qqlive.module.jsapi.utils.JsApiUtils;
import com.tencent.qqlive.module.jsapi.webview.WebViewFeature;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	功能描述：X5内核的WebChromeClient类，JSApi在X5内核中通过此类注入接口
 * */
public final class InjectedChromeClient extends WebChromeClient {

    /**
     * Null until initDispatcher succeeds; while null, invoke reports an error and onJsPrompt
     * defers to the superclass.
     */
    public JsApiDispatcher jsApiDispatcher;
    public Context context;
    public String bridgeName;
    public BaseJsApi jsBridge;
    public JsApiBase defaultInjector;

    /**
     * Fixes the bridge name and builds the dispatcher right away, so context and jsBridge must be
     * non-null here for any JS calls to be served.
     */
    public InjectedChromeClient(Context context, BaseJsApi jsBridge) {
        this.context = context;
        this.bridgeName = "TenvideoJSBridge";
        this.jsBridge = jsBridge;
        defaultInjector = JsApiUtils.defaultHandler;
        initDispatcher();
    }

    /**
     * 标记： 启用或禁用JavaScript接口注入
     **/
    public boolean enabled = true;

    /**
     * True once the scripts are injected for the current URL; cleared at progress 25 or below, on
     * a URL change, and at 100.
     */
    public boolean injected;

    public String lastUrl;

    /**
     * Set from outside; while null, injectJsInterface and onJsPrompt dispatch do nothing.
     */
    public WebViewFeature webView;

    /**
     * Ensures addJavascriptInterface runs at most once per client, even though injectJsInterface
     * is called on every progress event.
     */
    public boolean javaInterfaceAdded = false;



    /**往web界面注入的对象，供javascript调用*/
    public final class JsInvoker {
        /**
         * On Android, methods reached from JS through an added interface must carry this
         * annotation.
         */
        @JavascriptInterface
        public String invoke(String jsonMsg) {
            JsExportLogger.log("JavaScriptInterface invoke: " + REPORT_TEXT + jsonMsg);
            Log.d(TAG,"JavaScriptInterface invoke:" + jsonMsg);
            String result;
            String errorMsg;
            if (jsApiDispatcher != null) {
                try {
                    // A result that is not valid JSON makes the JSONObject constructor throw,
                    // sending control to the catch below.
                    result = jsApiDispatcher.dispatch(webView, jsonMsg);
                    JSONObject resultJson;
                    resultJson = new JSONObject(result);
                    // 返回码非 100 时上报并返回结果
                    if (resultJson.optInt("code") != 100) {
                        reportJsResult(jsonMsg, result, resultJson, "JavaScriptInterface invoke: "+REPORT_TEXT);
                        return resultJson.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = "JavaScriptInterface invoke result fail :" + e.toString();
                    JsApiReporter.reportJsError("JavaScriptInterface invoke: " + REPORT_TEXT, errorMsg, jsonMsg);
                }
            } else {
                errorMsg = "jscalljava is null";
                JsApiReporter.reportJsError("JavaScriptInterface invoke: " + REPORT_TEXT, errorMsg, jsonMsg);
            }
            // The page receives "" when the code is 100, when dispatch or parsing failed, or when
            // there is no dispatcher.
            return "";
        }
    }

    public void injectJsInterface() {
        // Repeated calls are harmless: after the first successful add, javaInterfaceAdded blocks
        // any further add.
        if (enabled && JsApiUtils.isInjectionAllowed() && !javaInterfaceAdded && webView != null) { // 注入权限检查
            webView.addJavascriptInterface(new JsInvoker());
            javaInterfaceAdded = true;
        }
    }
    public void reportJsResult(String message, String result, JSONObject resultJson, String report_text) {
        // Only codes 200 and 204 count as success; any other code, e.g. 500 from a permission
        // denial, is reported as an error.
        if (resultJson.optInt("code") == 200 || resultJson.optInt("code") == 204) {
            JsApiReporter.reportJsSuccess(report_text, result, message);
        } else {
            JsApiReporter.reportJsError(report_text, result, message);
        }
    }


    /**
     * 功能描述：接口被JS调用的入口
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, JsPromptResult result) {
        JsExportLogger.log("JsPrompt " + REPORT_TEXT + message);
        String resultJson;
        String errorMsg;
        try {
            // With no dispatcher or web view, nothing is dispatched and control falls to the
            // superclass call at the end.
            if (jsApiDispatcher != null && webView != null) {
                resultJson = jsApiDispatcher.dispatch(webView, message);
                JSONObject resultObj = new JSONObject(resultJson);
                if (resultObj.optInt("code") != 100) {
                    // Confirming before returning true hands the JSON string back to the page as
                    // the prompt's value.
                    result.confirm(resultJson);
                    reportJsResult(message, resultJson, resultObj, "JsPrompt " + REPORT_TEXT);
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // When the result is not JSON, the prompt is still answered with "" and consumed, so
            // the page gets an empty reply.
            result.confirm("");
            errorMsg = "onJsPrompt result fail :" + e.toString();
            JsApiReporter.reportJsError("JsPrompt " + REPORT_TEXT, errorMsg, message);
            return true;
        } catch (Exception e) {
            // Other exceptions, e.g. thrown inside dispatch, are reported but the prompt is not
            // confirmed here; it falls through to the superclass.
            e.printStackTrace();
            errorMsg = "onJsPrompt result fail :" + e.toString();
            JsApiReporter.reportJsError("JsPrompt " + REPORT_TEXT, errorMsg, message);
        }
        // Not answered by the bridge: the web view shows the page's prompt itself.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * 在WebChromerClient中重写onProgressChanged方法，这个方法是在网页加载的时候多次调用，当进度大于某个值的时候调用
     * */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Runs before the dispatcher check, so the Java interface can be added even when no
        // dispatcher exists.
        injectJsInterface();
        if (jsApiDispatcher != null) {
            // 进度大于 25 时注入
            if (newProgress <= 25) {
                injected = false;
            } else {
                // 页面地址发生变化时重新注入
                if (lastUrl == null || !lastUrl.equals(view.getUrl())) {
                    injected = false;
                    // Stored in JsExportState as well, so later reports carry this page URL.
                    lastUrl = view.getUrl();
                    JsExportState.url = lastUrl;
                }
                if (!injected) {
                    if (JsApiUtils.supportsEvaluateJavascript()) {
                        /**直接把js注入 TenvideoJSBridge 的js代码*/
                        view.evaluateJavascript(jsApiDispatcher.preloadInterfaceJs, null);
                        view.evaluateJavascript(JsBridgeScripts.getInjectScript(view.getContext()), null);
                    } else {
                        view.loadUrl(jsApiDispatcher.preloadInterfaceJs);
                        view.loadUrl(JsBridgeScripts.getInjectScript(view.getContext()));
                    }
                    // Example: progress 10 clears the flag; at 30 on a new URL both scripts are
                    // injected; at 60 on the same URL nothing is injected again.
                    injected = true;
                    Log.d(TAG, " inject js interface completely on progress " + newProgress);
                    // Reports the progress value at which injection took place.
                    JsApiReporter.reportInjectProgress(newProgress);
                }
                if (newProgress == 100) {
                    // 加载完成后重置注入标记
                    injected = false;
                }
            }
        }
        // The superclass is notified on every progress event, whatever the injection outcome.
        super.onProgressChanged(view, newProgress);
    }




    /**
     * 功能描述：初始化jsApiDispatcher用于处理上传的js相关操作以及做出响应
     */
    public void initDispatcher() {
        // When any of the four values is missing, jsApiDispatcher keeps its previous value rather
        // than being reset to null.
        if (context != null && jsBridge != null
                && !TextUtils.isEmpty(bridgeName) &&
                defaultInjector != null) {
            this.jsApiDispatcher = context != null && !TextUtils.isEmpty(bridgeName) && jsBridge != null
                    ? new JsApiDispatcher(context, bridgeName, jsBridge) : null;
            JsBridgeScripts.getInjectScript(this.context);
        }
    }
    /**
     * A null bridge is ignored and the existing bridge and dispatcher stay as they are.
     */
    public void setJsBridge(BaseJsApi jsBridge) {
        if (jsBridge != null && !TextUtils.isEmpty("TenvideoJSBridge")) {
            this.jsBridge = jsBridge;
            this.bridgeName = "TenvideoJSBridge";
            // The bridge receives the current webView field, which is null if the web view has not
            // been set yet.
            jsBridge.attachWebView(webView);
            initDispatcher();
        }
    }

    // 默认构造方法
    public InjectedChromeClient() {

    }

    // 定义默认值常量
    public static final int DEFAULT_VALUE = 0;

    // 日志标签常量
    private static final String TAG = "InjectedChromeClient";

    // 报告文本常量
    private static final String REPORT_TEXT = "Report";

}
