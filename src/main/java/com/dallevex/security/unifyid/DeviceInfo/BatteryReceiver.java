/*
 * Updates the shared BatteryMonitor instance on each battery-changed broadcast: plug state,
 * voltage and charge counter every time, and power only while charging.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public final class BatteryReceiver extends BroadcastReceiver {
    public final BatteryMonitor monitor;

    public BatteryReceiver() {
        // Reads the instance created in BatteryMonitor's static initializer, so the receiver
        // writes to the same object that register gave the BatteryManager.
        monitor = BatteryMonitor.instance;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action == null || !action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            return;
        }
        // 当前的充电方式：AC、USB或无线
        monitor.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // 真实电压
        monitor.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        // 瞬时电流（微安）
        int current = monitor.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        // 剩余电量（微安时）
        monitor.chargeCounter = monitor.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);

        if (monitor.plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                monitor.plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                monitor.plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {

            if (monitor.voltage != -1 && current != -1) {
                // 功率 V*I
                monitor.power = current / 1e6f * (monitor.voltage / 1000.0f);
            }
        }
    }
}
