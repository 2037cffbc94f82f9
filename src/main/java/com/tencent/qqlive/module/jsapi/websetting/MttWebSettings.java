/*
 * Adapts the smtt SDK's WebSettings to IWebSettings so callers can configure this engine the same
 * way as the platform one. Each method turns one setting on through a single call on the wrapped
 * object, and equality, hashing and text all come from that object.
 */
package com.tencent.qqlive.module.jsapi.websetting;

/**
 * @ClassName MttWebSettings
 * @Description mtt内核设置代理类
 *
 */
public final class MttWebSettings implements IWebSettings<
        com.tencent.smtt.sdk.WebSettings,
        com.tencent.smtt.sdk.WebSettings.ZoomDensity,
        com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm,
        com.tencent.smtt.sdk.WebSettings.PluginState,
        com.tencent.smtt.sdk.WebSettings.RenderPriority
        > {

    /**
     * Public and not final, so callers can reach or replace the wrapped settings; every method
     * reads it at call time.
     */
    public com.tencent.smtt.sdk.WebSettings settings;

    public MttWebSettings(com.tencent.smtt.sdk.WebSettings settings) {
        this.settings = settings;
    }

    @Override
    public final boolean equals(Object o) {
        // Another wrapper is unwrapped before comparing, so two wrappers around equal settings are
        // equal; any other object is compared directly with the wrapped settings.
        return this == o || settings.equals(o instanceof MttWebSettings ? ((MttWebSettings) o).settings : o);
    }

    @Override
    public final int hashCode() {
        return settings.hashCode();
    }

    @Override
    public final String toString() {
        return settings.toString();
    }

    @Override
    public final void enableJavaScript() {
        settings.setJavaScriptEnabled(true);
    }

    @Override
    public final void allowContentAccess() {
        settings.setAllowContentAccess(true);
    }

    @Override
    public final void enableDomStorage() {
        settings.setDomStorageEnabled(true);
    }

    @Override
    public final void allowFileAccess() {
        settings.setAllowFileAccess(true);
    }

    @Override
    public final void allowFileAccessFromFileURLs() {
        settings.setAllowFileAccessFromFileURLs(true);
    }

    @Override
    public final void applyUserAgent() {
        settings.setUserAgentString(null);
    }

    @Override
    public final void applyCacheMode() {
        // The cache and mixed-content constants come from android.webkit.WebSettings and are
        // passed to the SDK settings as plain int values.
        settings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
    }

    @Override
    public final void allowMixedContent() {
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
}
