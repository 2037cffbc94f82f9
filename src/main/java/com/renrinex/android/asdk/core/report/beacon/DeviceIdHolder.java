package com.renrinex.android.asdk.core.report.beacon;

import android.text.TextUtils;


/**
 * Device ids from Qimei (qimei16/qimei36, also refreshed from the X-Qimei response header), the
 * cached OAID and the risk device id, for requests, reports and cookies.
 */
public final class DeviceIdHolder {
    private static final DeviceIdHolder INSTANCE = new DeviceIdHolder();

    /** qimei16; "" until Qimei answers. */
    public static volatile String qimei = "";
    public static volatile String riskDeviceId = "";
    public static volatile String cirsi = "";
    public static volatile String cirdi = "";

    private volatile String qimei36;
    private volatile String oaid;

    public static DeviceIdHolder getInstance() {
        return INSTANCE;
    }

    public String getQimei() {
        return qimei;
    }

    /** Null until Qimei or a response header gives one. */
    public String getQimei36() {
        return qimei36;
    }

    /** The qimei36 for headers and params: "" while there is none. */
    public String getQimei36Version() {
        return qimei36 == null ? "" : qimei36;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void updateQimei(String qimei16, String qimei36) {
        if (!TextUtils.isEmpty(qimei16)) {
            qimei = qimei16;
        }
        if (!TextUtils.isEmpty(qimei36)) {
            this.qimei36 = qimei36;
        }
    }

    public void updateQimei36(String qimei16, String qimei36) {
        updateQimei(qimei16, qimei36);
    }

    /**
     * After the risk device id changed: the web pages' risk device cookie (app_cirdi) follows it.
     */
    public static void onDeviceInfoUpdated() {
        cirdi = riskDeviceId;
    }
}
