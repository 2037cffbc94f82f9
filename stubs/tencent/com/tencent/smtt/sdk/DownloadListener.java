package com.tencent.smtt.sdk;

/** Stand-in for the X5 web view SDK (not served by a registry): told when the page starts a download. */
public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
