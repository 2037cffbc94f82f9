package com.iap.common.constants;

public abstract class AppConstants {
    /**
     * Path of the client config (floating ball and popups) that the billing service fetches for
     * the client and hands back through sendNetData.
     */
    public static String apiUrl = "iap/client/config";
    /**
     * Page loaded once to warm up the web view before the panel and popups open.
     */
    public static String WEB_PRELOAD_URL = "about:blank";
    /**
     * The store app's billing service that the client binds.
     */
    public static final String SERVICE_PACKAGE = "com.xiaomi.mipicks";
    public static final String SERVICE_ACTION = "com.xiaomi.billingclient.BillingService";
}
