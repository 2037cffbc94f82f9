package com.tencent.qqlive.module.jsapi.websetting;

/**
 * Settings of either core's web view; S is the core's settings class, the others its setting enums.
 */
public interface IWebSettings<S, Z, L, P, R> {
    void enableJavaScript();

    void allowContentAccess();

    void enableDomStorage();

    void allowFileAccess();

    void allowFileAccessFromFileURLs();

    /** The core's default user agent. */
    void applyUserAgent();

    /** The default cache use: cached pages while fresh, else the network. */
    void applyCacheMode();

    /** Lets https pages load http content. */
    void allowMixedContent();
}
