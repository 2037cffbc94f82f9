/*
 * Stand-in for the device-id SDK's listener interface (outside code): told the device's risk id.
 */
package com.hy;

public interface RiskDeviceListener {
    void onRiskDeviceId(String riskDeviceId);
}
