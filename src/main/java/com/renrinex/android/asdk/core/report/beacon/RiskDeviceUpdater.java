/*
 * Handles a new risk-device id. When the id differs from the one in DeviceIdHolder, it stores the
 * new id, logs it with the current qimei, refreshes the device info in ASDKManager and then
 * notifies DeviceIdHolder. An id equal to the stored one does nothing.
 */
package com.renrinex.android.asdk.core.report.beacon;

import com.hy.RiskDeviceListener;
import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.log.LogUtil;

public final class RiskDeviceUpdater implements RiskDeviceListener {

    @Override
    public final void onRiskDeviceId(String riskDeviceId) {
        if (!DeviceIdHolder.riskDeviceId.equals(riskDeviceId)) {
            DeviceIdHolder.riskDeviceId = riskDeviceId;

            LogUtil.debug("QimeiManagerLog", "------------updateRiskDevice-----------------:" +
                    DeviceIdHolder.qimei + ", " + DeviceIdHolder.riskDeviceId);

            ASDKManager.refreshDeviceInfo();
            DeviceIdHolder.onDeviceInfoUpdated();
        }
    }
}
