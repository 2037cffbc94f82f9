package com.tencent.qqlive.module.jsapi.export;

/**
 * Global context of the JS API reports.
 */
public final class JsExportState {
    public static String firstBindActivity;
    public static String sessionId;
    public static String url;
    public static String userId;
    public static String topActivity;
}
