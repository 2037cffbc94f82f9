/*
 * Holds the latest battery readings in a single process-wide instance created at class load, and
 * registers a BatteryReceiver that writes into it. register must run before the fields move off
 * their -1/0 defaults, and the registered flag turns later calls into no-ops.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dallevex.security.utils.ContextProvider;

public final class BatteryMonitor {
    public BatteryManager batteryManager;
    public BatteryReceiver receiver;
    public boolean registered;

    public int plugged;
    public int voltage;
    public long chargeCounter;
    public float power;

    public static Intent stickyIntent;
    public static BatteryMonitor instance;

    static {
        instance = new BatteryMonitor();
    }

    public BatteryMonitor() {
        registered = false;
        plugged = -1;
        voltage = -1;
        chargeCounter = 0;
        power = -1;
    }

    public static void register() {
        if (!instance.registered) {
            Context context = ContextProvider.getContext();
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            instance.batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            instance.receiver = new BatteryReceiver();
            // For this sticky broadcast, registerReceiver returns the last battery intent, which
            // is kept in stickyIntent.
            stickyIntent = context.registerReceiver(instance.receiver, batteryFilter);
            instance.registered = true;
        }
    }

}
