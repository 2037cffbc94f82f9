/*
 * Mutable holder for one event reported by BeaconReporter; a new instance starts with an empty
 * parameter map, succeeded set to true and realtime set to false.
 */
package com.renrinex.android.asdk.core.report.beacon;

import java.util.HashMap;

public final class BeaconEventParams {

    public String eventCode;
    public HashMap<String, String> params;
    public boolean succeeded;
    public boolean realtime;

    public BeaconEventParams(String eventCode) {
        this.params = new HashMap<>();
        this.succeeded = true;
        this.realtime = false;
        this.eventCode = eventCode;
    }
}
