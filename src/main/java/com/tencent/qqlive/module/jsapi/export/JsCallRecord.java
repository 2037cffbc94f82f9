package com.tencent.qqlive.module.jsapi.export;

/**
 * How long one JS call took, from its log to its report.
 */
public final class JsCallRecord {
    public long costTime;

    public JsCallRecord(long costTime) {
        this.costTime = costTime;
    }
}
