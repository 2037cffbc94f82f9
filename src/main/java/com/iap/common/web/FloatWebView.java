package com.iap.common.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iap.common.listener.ResponseCallback;
import com.iap.common.model.BillingHolder;

import org.json.JSONObject;

/**
 * The web view of the panel, popups and pages. Its page talks back through window.iapBridge:
 * onResult(data) answers the current H5 request, login() signs in to the store account, whose
 * result is handed to the page's window.onLoginResult(data; empty on failure).
 */
public class FloatWebView extends WebView implements WebLoginHandler {
    private ResponseCallback h5ToCallBack;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public FloatWebView(Activity activity) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Bridge(), "iapBridge");
    }

    public void setH5ToCallBack(ResponseCallback callback) {
        this.h5ToCallBack = callback;
    }

    @Override
    public void onLoginSuccess(String loginData) {
        post(() -> loadUrl("javascript:window.onLoginResult(" + JSONObject.quote(loginData) + ")"));
    }

    @Override
    public void onLoginFailure() {
        post(() -> loadUrl("javascript:window.onLoginResult('')"));
    }

    final class Bridge {
        @JavascriptInterface
        public void onResult(String data) {
            ResponseCallback callback = h5ToCallBack;
            if (callback != null) callback.onSuccess(data);
        }

        @JavascriptInterface
        public void login() {
            BillingHolder.instance.doLogin(FloatWebView.this);
        }
    }
}
