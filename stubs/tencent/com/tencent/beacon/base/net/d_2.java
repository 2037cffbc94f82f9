/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): the failure a net adapter reports.
 */
package com.tencent.beacon.base.net;

public final class d_2 {
    public final String tag;
    public final String code;
    public final int status;
    public final String msg;
    public final Throwable throwable;

    public d_2(String tag, String code, int status, String msg, Throwable throwable) {
        this.tag = tag;
        this.code = code;
        this.status = status;
        this.msg = msg;
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        return tag + " " + code + "/" + status + ": " + msg;
    }
}
