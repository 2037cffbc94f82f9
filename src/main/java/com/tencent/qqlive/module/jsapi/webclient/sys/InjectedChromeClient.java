/*
 * Bridges JavaScript in a WebView to Java API objects through two entry points: prompts caught in
 * onJsPrompt, and calls to invoke on a JavaScriptBridge object added to the WebView. Both pass the
 * message to a JsApiDispatcher and report the result code. checkAndLoadJs builds that dispatcher
 * once a context, an API object and a non-empty inject name are all set, so attachWebView and
 * attachJSAPI may run in either order. On page progress, the dispatcher's preload script and the
 * bridge script are injected into the page once per load. The static permission flag is shared by
 * every instance.
 */
package com.tencent.qqlive.module.jsapi.webclient.sys;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.qqlive.module.jsapi.api.BaseJsApi;
import com.tencent.qqlive.module.jsapi.api.JsApiBase;
import com.tencent.qqlive.module.jsapi.api.JsApiDispatcher;
import com.tencent.qqlive.module.jsapi.api.JsBridgeScripts;
import com.tencent.qqlive.module.jsapi.api.JsCallJava;
import com.tencent.qqlive.module.jsapi.export.JsApiReporter;
import com.tencent.qqlive.module.jsapi.export.JsExportLogger;
import com.tencent.qqlive.module.jsapi.export.JsExportState;
import com.tencent.qqlive.module.jsapi.utils.JsApiUtils;
import com.tencent.qqlive.module.jsapi.webview.WebViewFeature;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InjectedChromeClient extends WebChromeClient {
    private static final String TAG = "InjectedChromeClient";
    private Context mContext;
    private String mInjectName;
    private JsCallJava mJsCallJava;
    private WebViewFeature mWebView;
    private BaseJsApi mJsApi;
    /**
     * Set once the bridge object has been added to the WebView, so it is added at most once per
     * client; nothing resets it.
     */
    private boolean mHasAddJavaInterface = false;
    private boolean mIsNeedAddJavaInterface = true;
    private JsApiBase mIJsCallJavaFactory;
    /**
     * True while the scripts are injected for the current page; cleared at progress 25 or below,
     * on a URL change and at 100, so the next load injects again.
     */
    private boolean mIsInjectedJS;
    /**
     * URL seen at the last injection check; a different URL forces the scripts to be injected
     * again.
     */
    private String latestUrl;
    /**
     * Static, so setJsapiGetPermission affects every client at once; when it is false, neither
     * entry point dispatches.
     */
    private static boolean mJsapiGetPermission = true;

    public InjectedChromeClient() {
    }


    public InjectedChromeClient(Context context, String injectedName, BaseJsApi innerJsAPi) {
        this(context, injectedName, innerJsAPi, null);
    }

    public InjectedChromeClient(Context context, String injectedName, BaseJsApi innerJsAPi,
                                JsApiBase iJsCallJavaFactory) {
        mContext = context;
        mInjectName = injectedName;
        mJsApi = innerJsAPi;
        // A null factory falls back to the default handler, so this constructor never stops
        // checkAndLoadJs on a missing factory; the other constructors leave it null, and
        // checkAndLoadJs then never builds a dispatcher.
        mIJsCallJavaFactory = iJsCallJavaFactory == null ? JsApiUtils.defaultHandler : iJsCallJavaFactory;
        checkAndLoadJs();
    }

    public InjectedChromeClient(JsApiDispatcher jsCallJava) {
        // The given dispatcher is used as is, and since the factory stays null, later attachJSAPI
        // calls do not replace it.
        mJsCallJava = jsCallJava;
    }

    /**
     * external param
     * Determine if the JavaScriptInterface can be used
     *
     * @param permission
     */
    public static void setJsapiGetPermission(boolean permission) {
        InjectedChromeClient.mJsapiGetPermission = permission;
    }

    public void attachJSAPI(BaseJsApi jsapi, String injectedName) {
        if (jsapi != null && !TextUtils.isEmpty(injectedName)) {
            mJsApi = jsapi;
            // The WebView may still be null here if attachWebView has not run; attachWebView hands
            // it to the API again later.
            mJsApi.attachWebView(this.mWebView);
            this.mInjectName = injectedName;
            checkAndLoadJs();
        }
    }

    public void attachWebView(WebViewFeature webView) {
        if (webView != null) {
            mWebView = webView;
            mContext = webView.getContext();
            // Runs after mWebView is set, because the bridge can only be added to an attached
            // view.
            checkAddJavascriptInterface();
        }
        if (mJsApi != null) {
            mJsApi.attachWebView(webView);
        }
        checkAndLoadJs();
    }

    /**
     * @return 返回之前attach的WebView
     */
    public WebViewFeature getWebView() {
        return mWebView;
    }

    public boolean hasJSInjected() {
        return mHasAddJavaInterface;
    }

    /**
     * 添加额外方法
     */
    public void injectExtraJsApi(BaseJsApi jsApi) {
        if (mJsCallJava != null) {
            // The cast assumes the dispatcher was built by checkAndLoadJs or passed to the
            // dispatcher constructor.
            JsApiDispatcher jsApiDispatcher = (JsApiDispatcher) mJsCallJava;
            if (TextUtils.isEmpty(jsApiDispatcher.preloadInterfaceJs)) {
                Log.i("JSAPI-CALL", "injectExtraJsApi fail , because mPreloadInterfaceJS is null");
                return;
            }
            if (jsApi != null) {
                // Matching is by class name, so a second instance of an API class that is already
                // registered is ignored.
                for (BaseJsApi baseJsApi : jsApiDispatcher.jsApis.keySet()) {
                    if (baseJsApi == null) continue;
                    if (
                            TextUtils.equals(
                                    baseJsApi.getClass().getName(),
                                    jsApi.getClass().getName()
                            )
                    ) {
                        return;
                    }
                }
                StringBuilder injectInsertStringBuilder = jsApiDispatcher.buildJsApiStub(
                        jsApi,
                        jsApi.getClass().getName()
                );
                // The stub is spliced in where the marker text stands; without the marker the
                // script is unchanged. The new methods reach the page only when onProgressChanged
                // next injects the preload script.
                jsApiDispatcher.preloadInterfaceJs = jsApiDispatcher.preloadInterfaceJs.replace(
                        "a.extraMethodStub=",
                        injectInsertStringBuilder.toString()
                );
            }
        }
    }

    /**
     * Casts to the platform types and then delegates; other object types throw ClassCastException.
     */
    public boolean onCustomJsPrompt(Object view, String url, String message, String defaultValue, Object result) {
        return onCustomJsPrompt((WebView) view, url, message, defaultValue, (JsPromptResult) result);
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        JsExportLogger.log("JsPrompt Report" + message);
        try {
            // Without a dispatcher, or with permission off, the prompt goes straight to
            // onCustomJsPrompt.
            if (mJsCallJava != null && mJsapiGetPermission) {
                String res = ((JsApiDispatcher) mJsCallJava).dispatch(mWebView, message);
                JSONObject resultObj = new JSONObject(res);
                // A missing code reads as 0 and is answered here too; only code 100 falls through
                // to onCustomJsPrompt.
                if (resultObj.optInt("code") != 100) {
                    result.confirm(res);
                    invokeReport(message, res, resultObj, "JsPrompt Report");
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A result that is not JSON still answers the prompt with an empty string; other
            // exceptions fall through to onCustomJsPrompt instead.
            result.confirm("");
            JsApiReporter.reportJsError("JsPrompt Report",
                    "onJsPrompt result fail :" + e.toString(), message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            JsApiReporter.reportJsError("JsPrompt Report",
                    "onJsPrompt result fail :" + e.toString(), message);
        }
        return onCustomJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * By default, each prompt left unhandled is answered with an empty string and reported as
     * handled, so the WebView shows no prompt dialog.
     */
    public boolean onCustomJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        result.confirm("");
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        JsExportState.url = view.getUrl();
        // Retried on every progress event so the bridge is added as soon as a WebView is attached.
        checkAddJavascriptInterface();
        if (mJsCallJava != null) {
            // Trace for one load: progress 10 clears the flag, 30 injects both scripts, 60 skips,
            // and 100 skips but clears the flag for the next load. A URL change above 25 forces
            // another injection.
            if (newProgress <= 25) {
                mIsInjectedJS = false;
            } else {
                if (latestUrl == null || !latestUrl.equals(view.getUrl())) {
                    mIsInjectedJS = false;
                    latestUrl = view.getUrl();
                    JsExportState.url = latestUrl;
                }
                if (!mIsInjectedJS) {
                    //优先用evaluateJavaScript
                    if (JsApiUtils.supportsEvaluateJavascript()) {
                        // The preload interface script goes in before the bridge script; the
                        // fallback below keeps the same order through loadUrl.
                        view.evaluateJavascript(((JsApiDispatcher) mJsCallJava).preloadInterfaceJs, null);
                        view.evaluateJavascript(JsBridgeScripts.getInjectScript(view.getContext()), null);
                    } else {
                        view.loadUrl(((JsApiDispatcher) mJsCallJava).preloadInterfaceJs);
                        view.loadUrl(JsBridgeScripts.getInjectScript(view.getContext()));
                    }
                    mIsInjectedJS = true;
                    Log.d(TAG, " inject js interface completely on progress " + newProgress);
                    JsApiReporter.reportInjectProgress(newProgress);
                }
                if (newProgress == 100) {
                    mIsInjectedJS = false;
                }
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    public void setIsNeedAddJavaInterface(boolean isNeedAddJavaInterface) {
        mIsNeedAddJavaInterface = isNeedAddJavaInterface;
    }

    /**
     * 检测是否需要注入
     */
    private void checkAddJavascriptInterface() {
        // Must be turned off before attachWebView to have any effect, since an added bridge is
        // never removed.
        if (!mIsNeedAddJavaInterface) {
            return;
        }
        if (JsApiUtils.isInjectionAllowed() && !mHasAddJavaInterface) {
            if (mWebView != null) {
                mWebView.addJavascriptInterface(new JavaScriptBridge());
                mHasAddJavaInterface = true;
            }
        }
    }

    private void checkAndLoadJs() {
        if (mContext == null || mJsApi == null || TextUtils.isEmpty(mInjectName)) {
            return;
        }
        if (mIJsCallJavaFactory == null) {
            return;
        }
        // The condition repeats the guard above, so a new dispatcher is always built here,
        // replacing any earlier one together with extras added by injectExtraJsApi.
        mJsCallJava = mContext != null && !TextUtils.isEmpty(mInjectName) && mJsApi != null
                ? new JsApiDispatcher(mContext, mInjectName, mJsApi) : null;
        JsBridgeScripts.getInjectScript(mContext);
    }

    /**
     * jsprompt or bridgeinterface
     */
    public final class JavaScriptBridge {
        @JavascriptInterface
        public String invoke(String arg) {
            JsExportLogger.log("JavaScriptInterface invoke: Report" + arg);
            Log.d(TAG, "JavaScriptInterface invoke:" + arg);
            if (mJsCallJava != null) {
                try {
                    if (!mJsapiGetPermission) {
                        // With permission off, a denial result built from the inject name and the
                        // argument is returned without dispatching.
                        return JsApiUtils.buildPermissionDeniedResult(mInjectName, arg);
                    }
                    String res = ((JsApiDispatcher) mJsCallJava).dispatch(mWebView, arg);
                    JSONObject resultObj = new JSONObject(res);
                    // Code 100, like any exception, ends in the empty string returned below.
                    if (resultObj.optInt("code") != 100) {
                        invokeReport(arg, res, resultObj, "JavaScriptInterface invoke: Report");
                        return resultObj.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    JsApiReporter.reportJsError("JavaScriptInterface invoke: Report",
                            "JavaScriptInterface invoke result fail :" + e.toString(), arg);
                }

            } else {
                JsApiReporter.reportJsError("JavaScriptInterface invoke: Report",
                        "jscalljava is null", arg);
            }
            return "";
        }
    }

    private void invokeReport(String arg, String res, JSONObject resultObj, String title) {
        // Codes 200 and 204 count as success; anything else, such as 404 or a missing code read as
        // 0, is reported as an error.
        if (resultObj.optInt("code") == 200 || resultObj.optInt("code") == 204) {
            JsApiReporter.reportJsSuccess(title, res, arg);
        } else {
            JsApiReporter.reportJsError(title, res, arg);
        }
    }
}
