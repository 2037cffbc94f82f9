/*
 * Adapts the platform android.webkit.WebSettings to IWebSettings, mirroring the SDK adapter. Each
 * method enables one setting through a single call on the wrapped object, and equality, hashing
 * and text delegate to it.
 */
package com.tencent.qqlive.module.jsapi.websetting;

import android.webkit.WebSettings;

/**
 * @ClassName SysWebSettings
 * @Description 系统内核设置代理类
 */
public final class SysWebSettings implements IWebSettings<
        WebSettings,
        WebSettings.ZoomDensity,
        WebSettings.LayoutAlgorithm,
        WebSettings.PluginState,
        WebSettings.RenderPriority
        > {


    /**
     * Public and not final, so callers can reach or replace the wrapped settings; every method
     * reads it at call time.
     */
    public WebSettings settings;

    public SysWebSettings(WebSettings settings) {
        this.settings = settings;
    }

    @Override
    public final boolean equals(Object o) {
        // Another wrapper is unwrapped before comparing, so two wrappers around equal settings are
        // equal; any other object is compared directly with the wrapped settings.
        return this == o || settings.equals(o instanceof SysWebSettings ? ((SysWebSettings) o).settings : o);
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
        // For the platform settings, a null user agent string restores the default user agent.
        settings.setUserAgentString(null);
    }

    @Override
    public final void applyCacheMode() {
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @Override
    public final void allowMixedContent() {
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
}
