/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): what report() answers (0 = queued).
 */
package com.tencent.beacon.event.open;

public final class EventResult {
    public final int errorCode;
    public final long eventID;
    public final String errMsg;

    public EventResult(int errorCode, long eventID, String errMsg) {
        this.errorCode = errorCode;
        this.eventID = eventID;
        this.errMsg = errMsg;
    }
}
