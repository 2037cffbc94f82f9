/*
 * Holds the channel id and the logging, audit and device-info switches that
 * BeaconReporter.initQimei uses to configure the Qsea SDK.
 */
package com.renrinex.android.asdk.core.report.beacon;

public final class BeaconInitConfig {

    public String channelId;
    public boolean logEnabled;
    public boolean auditEnabled;
    public boolean deviceInfoEnabled;

    /**
     * Each static setter stores the flag on the given config and returns the same value, so a call
     * also works as an expression.
     */
    public static boolean setAuditEnabled(BeaconInitConfig config, boolean auditEnabled) {
        config.auditEnabled = auditEnabled;
        return auditEnabled;
    }

    public static boolean setDeviceInfoEnabled(BeaconInitConfig config, boolean deviceInfoEnabled) {
        config.deviceInfoEnabled = deviceInfoEnabled;
        return deviceInfoEnabled;
    }

    public static boolean setLogEnabled(BeaconInitConfig config, boolean logEnabled) {
        config.logEnabled = logEnabled;
        return logEnabled;
    }
}
