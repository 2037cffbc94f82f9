package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 web view SDK (not served by a registry). No member of it is called; setting
 * one on the stand-in WebView keeps navigation inside the view, as a system WebViewClient does.
 */
public class WebViewClient {
}
