package com.renrinex.android.asdk.core.report.beacon;

import com.hy.RiskDeviceListener;
import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.log.LogUtil;

/**
 * Acts only when the risk device id changes.
 */
public final class RiskDeviceUpdater implements RiskDeviceListener {

    @Override
    public final void onRiskDeviceId(String riskDeviceId) {
        // Repeated identical ids are ignored, so no refresh happens for them.
        if (!BeaconConfig2.riskDeviceId.equals(riskDeviceId)) {
            BeaconConfig2.riskDeviceId = riskDeviceId;

            LogUtil.debug("QimeiManagerLog", "------------updateRiskDevice-----------------:" +
                    BeaconConfig2.qimei + ", " + BeaconConfig2.riskDeviceId);

            // Runs after the new id is stored, so the refresh can read the new value.
            ASDKManager.refreshDeviceInfo();
            BeaconConfig2.onDeviceInfoUpdated();
        }
    }
}
