package com.xiaomi.billingclient;

import android.os.IBinder;

/**
 * Stand-in for the Xiaomi billing library (not served by any registry): transaction codes of the
 * IBillingManager binder, shared by the proxy a_2 and the service stand-in BillingService.
 */
public final class b_2 {
    /** plugin version */
    public static int a = IBinder.FIRST_CALL_TRANSACTION;
    public static final int SEND_NET_DATA = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int QUERY_SKU_DETAILS = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int QUERY_PURCHASES = IBinder.FIRST_CALL_TRANSACTION + 3;
    public static final int LAUNCH_BILLING_FLOW = IBinder.FIRST_CALL_TRANSACTION + 4;
    public static final int CONSUME = IBinder.FIRST_CALL_TRANSACTION + 5;
    public static final int LOGIN = IBinder.FIRST_CALL_TRANSACTION + 6;
}
