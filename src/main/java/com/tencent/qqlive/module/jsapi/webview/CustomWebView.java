/*
 * Hosts one web view, either the smtt-based MttWebView or the platform-based SysWebView, inside a
 * FrameLayout and forwards navigation, scrolling, lifecycle and query calls to whichever one
 * coreType selects. initWebView picks the core and writes a fresh id into the static
 * JsExportState.sessionId, so the most recently built view owns that shared value.
 * setJsApiInterface and the two setWebChromeClient overloads wire an injected chrome client to a
 * new WebViewFeatureImpl that wraps this view. setJSRunInvisible changes the wrapper the current
 * chrome client holds, so it belongs after that wiring.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.qqlive.module.jsapi.api.BaseJsApi;
import com.tencent.qqlive.module.jsapi.export.JsExportState;
import com.tencent.qqlive.module.jsapi.webclient.mtt.InjectedChromeClient;
import com.tencent.qqlive.module.jsapi.websetting.MttWebSettings;
import com.tencent.qqlive.module.jsapi.websetting.SysWebSettings;
import com.tencent.qqlive.module.jsapi.websetting.IWebSettings;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.renrinex.android.asdk.core.R;

import java.util.Map;
import java.util.UUID;

public class CustomWebView extends FrameLayout {
    /**
     * Only the field matching coreType is created by initWebView and the other stays null, which
     * is why the forwarding methods below check for null before each call.
     */
    public MttWebView mttWebView;
    public SysWebView sysWebView;
    /**
     * Last chrome client set for each core; setJSRunInvisible and WebViewFeatureImpl.loadUrl read
     * these fields to reach the injected client's state.
     */
    public com.tencent.smtt.sdk.WebChromeClient mttChromeClient;
    public android.webkit.WebChromeClient sysChromeClient;
    // 1: X5 (mtt) core, 0: system WebView
    public int coreType = -1;
    /**
     * API object handed to injected chrome clients; initWebView resets it to null, so it is
     * normally supplied through setJsApiInterface after construction.
     */
    public BaseJsApi jsApi;

    public int getCoreType() {
        return coreType;
    }


    public BaseJsApi getJsApi() {
        return jsApi;
    }

    public CustomWebView(Context context, int coreType) {
        super(context);
        initWebView(context, null, coreType);
    }

    public CustomWebView(Context context) {
        super(context);
        initWebView(context, null, -1);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context, attrs, -1);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context, attrs, -1);
    }

    /**
     * Resolves coreType in three steps: the styled coretype value, then a constructor argument of
     * 0 or 1 overriding it, then -1 falling back to 0. Constructors with attrs pass -1, so the
     * styled value decides for them; new CustomWebView(ctx, 1) gives 1, while new
     * CustomWebView(ctx, 7) ignores the 7 and ends at 0. Any other styled value is kept, and the
     * else branch then builds the system view.
     */
    public final void initWebView(Context context, AttributeSet attrs, int coreType){
        // Every construction overwrites the static session id with a new 32-character hex string,
        // a random UUID with its dashes removed.
        JsExportState.sessionId = UUID.randomUUID().toString().replaceAll("-", "");
        setOverScrollMode(OVER_SCROLL_ALWAYS);

        if(attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomWebView);
            if (ta != null) {
                this.coreType = ta.getInt(R.styleable.CustomWebView_coretype, -1);
            }
            ta.recycle();
        }

        if(coreType == 1 || coreType == 0){
            this.coreType = coreType;
        }
        if(this.coreType == -1){
            this.coreType = 0;
        }

        // Fills the frame in both directions so the single child covers it.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        jsApi = null;
        if (this.coreType == 1) {
            mttWebView = new MttWebView(context);
            // initWebView is public, so clearing the children first makes a repeated call replace
            // the child rather than add a second one.
            removeAllViews();
            addView(mttWebView, layoutParams);

            if(jsApi != null){
                mttChromeClient = new InjectedChromeClient(context, jsApi);
                mttWebView.setWebChromeClient(mttChromeClient);
            }
        } else {
            sysWebView = new SysWebView(context);
            removeAllViews();
            addView(sysWebView, layoutParams);

            if(jsApi != null){
                sysChromeClient = new com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient(context, "TenvideoJSBridge", jsApi, null);
                sysWebView.setWebChromeClient(sysChromeClient);
            }
        }
    }

    /**
     * Acts only when the mtt core is active. An InjectedChromeClient gets a new WebViewFeatureImpl
     * as its webView and context before initDispatcher and injectJsInterface run on it, its own
     * jsBridge is attached to that wrapper, and a jsApi stored here is then passed to setJsBridge.
     * Each call builds a fresh wrapper whose jsRunInvisible starts false, so a flag set on the
     * previous wrapper is dropped.
     */
    public void setWebChromeClient(com.tencent.smtt.sdk.WebChromeClient webChromeClient) {
        if (getCoreType() == 1 && mttWebView != null) {
            mttChromeClient = webChromeClient;
            mttWebView.setWebChromeClient(webChromeClient);
            if(mttChromeClient instanceof InjectedChromeClient){
                InjectedChromeClient injectedChromeClient = (InjectedChromeClient) mttChromeClient;
                WebViewFeatureImpl webViewFeature = new WebViewFeatureImpl(this);
                injectedChromeClient.webView = webViewFeature;
                injectedChromeClient.context = webViewFeature.getContext();
                injectedChromeClient.initDispatcher();
                BaseJsApi clientJsApi = injectedChromeClient.jsBridge;
                if(clientJsApi != null){
                    clientJsApi.attachWebView(webViewFeature);
                }
                injectedChromeClient.injectJsInterface();
                if(jsApi != null){
                    ((InjectedChromeClient) mttChromeClient).setJsBridge(jsApi);
                }
            }
        }
    }

    /**
     * Each setWebViewClient overload acts only for its own core; passing the client type of the
     * other core does nothing.
     */
    public void setWebViewClient(com.tencent.smtt.sdk.WebViewClient webViewClient) {
        if (getCoreType() == 1 && mttWebView != null) {
            mttWebView.setWebViewClient(webViewClient);
        }
    }

    public void setWebViewClient(WebViewClient client) {
        if (getCoreType() == 0 && sysWebView != null) {
            sysWebView.setWebViewClient(client);
        }
    }

    /**
     * System-core counterpart: a sys InjectedChromeClient gets a new WebViewFeatureImpl through
     * attachWebView and, when jsApi is set, the API under the JS name TenvideoJSBridge, the same
     * object name dispatchMessageToJs calls into.
     */
    public void setWebChromeClient(WebChromeClient client) {
        if (getCoreType() == 0 && sysWebView != null) {
            sysChromeClient = client;
            sysWebView.setWebChromeClient(client);
            if(sysChromeClient instanceof com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient){
                WebViewFeatureImpl webViewFeature = new WebViewFeatureImpl(this);
                ((com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient) sysChromeClient).attachWebView(webViewFeature);
                if(jsApi != null){
                    ((com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient) sysChromeClient).attachJSAPI(jsApi, "TenvideoJSBridge");
                }
            }
        }
    }

    /**
     * Builds a new settings wrapper on every call and has no null check, so it relies on
     * initWebView having created the view for the active core.
     */
    public IWebSettings getSettings() {
        if (getCoreType() == 1) {
            return new MttWebSettings(mttWebView.getSettings());
        } else {
            return new SysWebSettings(sysWebView.getSettings());
        }
    }

    /**
     * The listener is the smtt type; for the system core it is adapted by an
     * android.webkit.DownloadListener that forwards the same five arguments, and a null listener
     * makes the adapter drop events instead of throwing.
     */
    public void setDownLoadListener(DownloadListener listener) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.setDownloadListener(listener);
            }
        } else if(sysWebView != null){
            sysWebView.setDownloadListener(new android.webkit.DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    if(listener != null){
                        listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                    }
                }
            });
        }
    }

    /**
     * Both scroll callback setters go to the active child and do nothing while that child is
     * missing.
     */
    public void setScrollByCallBack(ScrollByCallback scrollByCallback) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.setScrollByCallBack(scrollByCallback);
            }
        } else if (sysWebView != null) {
            sysWebView.setScrollByCallBack(scrollByCallback);
        }
    }

    public void setOnScrollChangedCallback(ScrollChangedCallback scrollChangedCallback) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.setOnScrollChangedCallback(scrollChangedCallback);
            }
        } else if (sysWebView != null) {
            sysWebView.setOnScrollChangedCallback(scrollChangedCallback);
        }
    }

    /**
     * Stores the API and ensures the active core has an injected chrome client: a missing or
     * non-injected client is replaced by a new injected one built around the API, while an
     * existing injected client just receives it. Routing through setWebChromeClient then redoes
     * the wrapper wiring, so a custom non-injected client set earlier is discarded.
     */
    public void setJsApiInterface(BaseJsApi baseJsApi) {
        this.jsApi = baseJsApi;
        if (getCoreType() == 1){
            if(mttWebView != null){
                if(mttChromeClient == null || !(mttChromeClient instanceof InjectedChromeClient)){
                    mttChromeClient = new InjectedChromeClient(getContext(), jsApi);
                }else{
                    ((InjectedChromeClient) mttChromeClient).setJsBridge(jsApi);
                }
                setWebChromeClient(mttChromeClient);
            }
        } else {
            if(sysWebView != null){
                if(sysChromeClient == null || !(sysChromeClient instanceof com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient)){
                    sysChromeClient = new com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient(getContext(), "TenvideoJSBridge", jsApi, null);
                } else {
                    ((com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient) sysChromeClient).attachJSAPI(jsApi, "TenvideoJSBridge");
                }
                setWebChromeClient(sysChromeClient);
            }
        }
    }

    /**
     * Reaches the WebViewFeatureImpl held by the current injected client and sets its flag; with a
     * non-injected client, or before any wiring, the call has no effect.
     * WebViewFeatureImpl.loadUrl reads this flag when posting scripts.
     */
    public void setJSRunInvisible(boolean jsRunInvisible){
        WebViewFeature webViewFeature = null;
        if (getCoreType() == 0 && sysChromeClient instanceof com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient) {
            webViewFeature = ((com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient)sysChromeClient).getWebView();
        } else if(getCoreType() == 1 && mttChromeClient instanceof InjectedChromeClient) {
            webViewFeature = ((InjectedChromeClient)mttChromeClient).webView;
        }

        if(webViewFeature instanceof WebViewFeatureImpl) {
            ((WebViewFeatureImpl) webViewFeature).jsRunInvisible = jsRunInvisible;
        }
    }

    /**
     * Forwarded to the active view; on the platform WebView, pauseTimers applies to all WebViews
     * in the process, not only this one.
     */
    public final void pauseTimers() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.pauseTimers();
            }
        } else {
            if (sysWebView != null) {
                sysWebView.pauseTimers();
            }
        }
    }

    public final void resumeTimers() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.resumeTimers();
            }
        } else {
            if (sysWebView != null) {
                sysWebView.resumeTimers();
            }
        }
    }

    /**
     * Unlike pauseWebView, exceptions from onResume are caught and printed, so a failing resume
     * never reaches the caller.
     */
    public final void resumeWebView() {
        try {
            if (getCoreType() == 1) {
                if (mttWebView != null) {
                    mttWebView.onResume();
                }
            } else {
                if (sysWebView != null) {
                    sysWebView.onResume();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void pauseWebView() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.onPause();
            }
        } else {
            if (sysWebView != null) {
                sysWebView.onPause();
            }
        }
    }

    /**
     * This and the other query methods return a neutral value (null, 0 or false) when the active
     * child is missing.
     */
    public String getTitle() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getTitle();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getTitle();
            }
        }
        return null;
    }

    public String getUrl() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getUrl();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getUrl();
            }
        }
        return null;
    }


    /**
     * Converts the system result through the smtt HitTestResult constructor so both cores return
     * one type; getMttHitTestResult and getSysHitTestResult instead return null unless their own
     * core is active.
     */
    public WebView.HitTestResult getHitTestResult() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getHitTestResult();
            }
        } else {
            if (sysWebView != null) {
                return new WebView.HitTestResult(sysWebView.getHitTestResult());
            }
        }
        return null;
    }


    public WebView.HitTestResult getMttHitTestResult() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getHitTestResult();
            }
        }
        return null;
    }

    public android.webkit.WebView.HitTestResult getSysHitTestResult() {
        if (getCoreType() == 0) {
            if (sysWebView != null) {
                return sysWebView.getHitTestResult();
            }
        }
        return null;
    }

    public int getContentHeight() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getContentHeight();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getContentHeight();
            }
        }
        return 0;
    }

    /**
     * Width is read only from the mtt core; with the system core this always returns 0.
     */
    public int getContentWidth() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getContentWidth();
            }
        }
        return 0;
    }

    public float getScale() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getScale();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getScale();
            }
        }
        return 0;
    }

    /**
     * The child is updated first and then the frame, so both end with the same visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.setVisibility(visibility);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.setVisibility(visibility);
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * Returns the child as a plain View, possibly null; WebViewFeatureImpl tests its runtime type
     * to tell the cores apart.
     */
    public View getWebView() {
        if (getCoreType() == 1) {
            return mttWebView;
        } else {
            return sysWebView;
        }
    }

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    /**
     * Applied to the frame and mirrored onto the child.
     */
    @Override
    public void setScrollBarStyle(int scrollBarStyle) {
        super.setScrollBarStyle(scrollBarStyle);
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.setScrollBarStyle(scrollBarStyle);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.setScrollBarStyle(scrollBarStyle);
            }
        }
    }

    public int getProgress(){
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getProgress();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getProgress();
            }
        }
        return 0;
    }

    public String getOriginalUrl(){
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getOriginalUrl();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getOriginalUrl();
            }
        }
        return null;
    }

    /**
     * Overrides View.getHandler to return the child's handler, which is null until that child is
     * attached to a window.
     */
    @Override
    public Handler getHandler() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getHandler();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getHandler();
            }
        }
        return null;
    }

    /**
     * The frame's own scroll computation is replaced by the child's.
     */
    @Override
    public final void computeScroll() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.computeScroll();
            }
        } else {
            if (sysWebView != null) {
                sysWebView.computeScroll();
            }
        }
    }


    @Override
    public final View findFocus() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.findFocus();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.findFocus();
            }
        }
        return null;
    }

    /**
     * Scrolls the child's content instead of the frame, so the frame's own scroll position never
     * changes.
     */
    @Override
    public final void scrollTo(int x, int y) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.scrollTo(x, y);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.scrollTo(x, y);
            }
        }
    }

    /**
     * Handed straight to the active child; WebViewFeatureImpl.loadUrl falls back to this when
     * evaluateJavascript is unsupported.
     */
    public final void loadUrl(final String url) {
        if ( getCoreType() == 1) {
            if ( mttWebView != null) {
                mttWebView.loadUrl(url);
            }
        } else {
            if ( sysWebView != null) {
                sysWebView.loadUrl(url);
            }
        }
    }

    public final void loadUrl(String url, Map<String, String> headers) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.loadUrl(url, headers);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.loadUrl(url, headers);
            }
        }
    }

    public final boolean canGoBack() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.canGoBack();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.canGoBack();
            }
        }
        return false;
    }

    public final void goBack() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.goBack();
            }
        } else {
            if (sysWebView != null) {
                sysWebView.goBack();
            }
        }
    }

    /**
     * Takes both callback types because the cores use different ValueCallback classes; only the
     * one matching the active core is used, so the other may be null.
     */
    public final void evaluateJavascript(String script, ValueCallback<String> onReceiveValue, com.tencent.smtt.sdk.ValueCallback<String> onReceiveValue2) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.evaluateJavascript(script, onReceiveValue2);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.evaluateJavascript(script, onReceiveValue);
            }
        }
    }
}
