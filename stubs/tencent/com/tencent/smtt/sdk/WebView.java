/*
 * The chrome client, download listener and script callback are each wrapped in a system
 * counterpart that calls back through them, the chrome client with this view as its source;
 * passing null clears the system one.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for the X5 web view SDK (not served by a registry). There is no X5 core here: the view
 * holds a system android.webkit.WebView and forwards the calls the project makes to it, so
 * getX5WebViewExtension() is null and getTbsCoreVersion() is 0.
 */
public class WebView extends FrameLayout {
    private final android.webkit.WebView view;

    public WebView(Context context) {
        super(context);
        view = new android.webkit.WebView(context);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static int getTbsCoreVersion(Context context) {
        return 0;
    }

    public Object getX5WebViewExtension() {
        return null;
    }

    public void setWebChromeClient(final WebChromeClient client) {
        view.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public boolean onJsPrompt(android.webkit.WebView v, String url, String message, String defaultValue, JsPromptResult result) {
                return client.onJsPrompt(WebView.this, url, message, defaultValue, result::confirm);
            }

            @Override
            public void onProgressChanged(android.webkit.WebView v, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }
        });
    }

    /**
     * The client given here is never called: a bare system WebViewClient is set instead (none on
     * null), whereas X5's WebView sends page events to the given client.
     */
    public void setWebViewClient(WebViewClient client) {
        view.setWebViewClient(client == null ? null : new android.webkit.WebViewClient());
    }

    public WebSettings getSettings() {
        return new WebSettings(view.getSettings());
    }

    public void setDownloadListener(DownloadListener listener) {
        view.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    public void addJavascriptInterface(Object object, String name) {
        view.addJavascriptInterface(object, name);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        view.evaluateJavascript(script, callback == null ? null : callback::onReceiveValue);
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        view.loadUrl(url, headers);
    }

    public void reload() {
        view.reload();
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public void goBack() {
        view.goBack();
    }

    public void onPause() {
        view.onPause();
    }

    public void onResume() {
        view.onResume();
    }

    public void pauseTimers() {
        view.pauseTimers();
    }

    public void resumeTimers() {
        view.resumeTimers();
    }

    public String getTitle() {
        return view.getTitle();
    }

    public String getUrl() {
        return view.getUrl();
    }

    public String getOriginalUrl() {
        return view.getOriginalUrl();
    }

    public int getProgress() {
        return view.getProgress();
    }

    public int getContentHeight() {
        return view.getContentHeight();
    }

    /** The system view tells no content width; its own width is given. */
    public int getContentWidth() {
        return view.getWidth();
    }

    public float getScale() {
        return view.getScale();
    }

    public HitTestResult getHitTestResult() {
        return new HitTestResult(view.getHitTestResult());
    }

    @Override
    public void computeScroll() {
        view.computeScroll();
    }

    @Override
    public void scrollTo(int x, int y) {
        view.scrollTo(x, y);
    }

    /** What is under the last touch, from the system view's result. */
    public static class HitTestResult {
        private final android.webkit.WebView.HitTestResult result;

        public HitTestResult(android.webkit.WebView.HitTestResult result) {
            this.result = result;
        }
    }
}
