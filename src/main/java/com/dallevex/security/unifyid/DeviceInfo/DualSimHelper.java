/*
 * Works out which SIM slot carries mobile data, numbering slots from 1 so that 0 can mean unknown.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkSpecifier;
import android.net.TelephonyNetworkSpecifier;
import android.os.Build;
import android.telephony.SubscriptionManager;

public final class DualSimHelper {
    /**
     * 当前数据网络所用 SIM 卡的卡槽（从 1 起）；无法得知时为 0。
     */
    public static int getSimSlot(ConnectivityManager connMg) {
        // getSlotIndex needs API 29, so older systems always get 0.
        if (Build.VERSION.SDK_INT < 29) {
            return 0;
        }
        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        // From API 30 the active network's own subscription, when it is a cellular one, overrides
        // the default data subscription.
        if (Build.VERSION.SDK_INT >= 30) {
            NetworkCapabilities caps = connMg.getNetworkCapabilities(connMg.getActiveNetwork());
            NetworkSpecifier specifier = caps != null ? caps.getNetworkSpecifier() : null;
            if (specifier instanceof TelephonyNetworkSpecifier) {
                subId = ((TelephonyNetworkSpecifier) specifier).getSubscriptionId();
            }
        }
        // getSlotIndex gives 0-based slots and -1 for an unknown subscription, so adding 1 maps
        // slot 0 to 1 and unknown to 0.
        return SubscriptionManager.getSlotIndex(subId) + 1;
    }
}
