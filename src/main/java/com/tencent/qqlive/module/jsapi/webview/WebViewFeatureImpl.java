/*
 * Adapts a CustomWebView to WebViewFeature for the injected chrome clients. dispatchMessageToJs
 * and callJsFunction send each script as a javascript: URL through loadUrl, which either posts an
 * InjectJsTask or, without evaluateJavascript support, loads the URL directly. The jsRunInvisible
 * flag, set from CustomWebView.setJSRunInvisible, together with the chrome clients stored on
 * CustomWebView, decides which handler receives the task. The active core is read from
 * CustomWebView.coreType or from the child view's runtime type.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.qqlive.module.jsapi.utils.JsApiUtils;
import com.tencent.qqlive.module.jsapi.webclient.mtt.InjectedChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Impl class for {@link WebViewFeature}
 */
public final class WebViewFeatureImpl implements WebViewFeature {

    public final CustomWebView customWebView;
    public boolean jsRunInvisible;
    /**
     * Posting through this main-looper handler runs the task even while the view is detached,
     * whereas View.post holds it until the view is attached.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewFeatureImpl(CustomWebView tencentWebView) {
        this.customWebView = tencentWebView;
    }


    /**
     * Empty or null URLs are ignored. With jsRunInvisible set, the task goes to mainHandler only
     * once the current injected client reports its Java interface added (mtt) or its JS injected
     * (system); in all other cases it is posted to the view. Either way it runs later on the main
     * thread, not inside this call.
     */
    @Override
    public void loadUrl(String url) {
        if(customWebView == null){
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            if (JsApiUtils.supportsEvaluateJavascript()) {
                Runnable injectJSRunnable = new InjectJsTask(this, url);
                boolean postToMain = false;
                if (jsRunInvisible) {
                    if (customWebView.coreType == 1 && customWebView.mttChromeClient instanceof InjectedChromeClient) {
                        postToMain = ((InjectedChromeClient)customWebView.mttChromeClient).javaInterfaceAdded;
                    } else if (customWebView.coreType == 0 && customWebView.sysChromeClient instanceof com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient) {
                        postToMain = ((com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient)customWebView.sysChromeClient).hasJSInjected();
                    }
                }
                if (postToMain) {
                    mainHandler.post(injectJSRunnable);
                } else {
                    customWebView.post(injectJSRunnable);
                }
            } else {
                customWebView.loadUrl(url);
            }
        }
    }

    /**
     * True only when the child is an smtt WebView whose X5 extension is present; a system child or
     * a missing child gives false.
     */
    @Override
    public boolean isX5Core() {
        View webView = customWebView.getWebView();
        if (webView instanceof WebView) {
            return ((WebView) webView).getX5WebViewExtension() != null;
        } else {
            return false;
        }
    }

    @Override
    public Context getContext() {
        return customWebView == null ? null : customWebView.getContext();
    }

    @Override
    public String getUrl() {
        // The empty string appears only when no view is wrapped; CustomWebView.getUrl itself can
        // still return null.
        return customWebView == null ? "" : customWebView.getUrl();
    }

    /**
     * Stays 0 unless the child is an smtt WebView with its X5 extension present.
     */
    @Override
    public int getTbsCoreVersion() {
        if(customWebView == null)
            return 0;

        int version = 0;
        View webView = customWebView.getWebView();
        if (webView instanceof WebView) {
            if (((WebView) webView).getX5WebViewExtension() != null) {
                version = WebView.getTbsCoreVersion(getContext());
            }
        }
        return version;
    }

    /**
     * The message is spliced in unquoted, so it must already be a JS expression; {"a":1} yields
     * javascript:TenvideoJSBridge._handleMessageFromQQLive({"a":1}). Exceptions from loadUrl are
     * logged, not thrown.
     */
    @Override
    public void dispatchMessageToJs(String message) {
        if(customWebView == null){
            return;
        }
        String script = "javascript:TenvideoJSBridge._handleMessageFromQQLive(" + message + ")";
        Log.d("WebViewFeatureImpl", script);
        try {
            loadUrl(script);
        } catch (Exception e) {
            Log.e("WebViewFeatureImpl", Log.getStackTraceString(e));
        }
    }

    /**
     * The param is URI-encoded and single-quoted while the function name is inserted as written;
     * function cb with param "a b" gives javascript:try{cb('a%20b');}catch(e){}, and the empty
     * catch hides errors thrown in the page.
     */
    @Override
    public void callJsFunction(String function, String param) {
        if(customWebView == null){
            return;
        }
        Log.i("WebViewFeatureImpl", "callJSFunction " + function + " param: "+ param);
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append("try{");
        sb.append(function).append('(');
        sb.append('\'').append(Uri.encode(param)).append('\'');
        sb.append(");");
        sb.append("}catch(e){");
        sb.append("}");
        loadUrl(sb.toString());
    }

    /**
     * Registers under the JS name QQLiveJavaInterface on whichever WebView class the child is; any
     * other child type, or no child, is skipped.
     */
    @Override
    public void addJavascriptInterface(Object object) {
        if(customWebView == null) {
            return;
        }
        View webView = customWebView.getWebView();
        if (webView instanceof WebView) {
            ((WebView)webView).addJavascriptInterface(object, "QQLiveJavaInterface");
        } else if (webView instanceof android.webkit.WebView) {
            ((android.webkit.WebView)webView).addJavascriptInterface(object, "QQLiveJavaInterface");
        }
    }

    /**
     * Picks the child by coreType and does nothing when that child is missing.
     */
    @Override
    public void reload() {
        if(customWebView == null){
            return;
        }
        if (customWebView.getCoreType() == 1) {
            if (customWebView.mttWebView != null) {
                customWebView.mttWebView.reload();
            }
        } else {
            if (customWebView.sysWebView != null) {
                customWebView.sysWebView.reload();
            }
        }
    }
}
