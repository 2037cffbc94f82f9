package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 web view SDK (not served by a registry): the settings of the system web view
 * inside the stand-in WebView, with the setters the project calls.
 */
public class WebSettings {
    public enum ZoomDensity {}

    public enum LayoutAlgorithm {}

    public enum PluginState {}

    public enum RenderPriority {}

    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    public void setAllowContentAccess(boolean allow) {
        settings.setAllowContentAccess(allow);
    }

    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        settings.setAllowFileAccessFromFileURLs(flag);
    }

    public void setUserAgentString(String ua) {
        settings.setUserAgentString(ua);
    }

    public void setCacheMode(int mode) {
        settings.setCacheMode(mode);
    }

    public void setMixedContentMode(int mode) {
        settings.setMixedContentMode(mode);
    }
}
