/*
 * Starts the Beacon analytics SDK and reports events through it on the shared report handler.
 * reportAsync queues each event; if Beacon has not started, the task waits 7000 ms and then starts
 * Beacon itself before reporting. startBeacon sets up the Qsea SDK to obtain device ids, starts
 * Beacon, raises the initialized flag and then requests the OAID. The id callbacks push their
 * values into Beacon, DeviceIdHolder, preferences and DatongReport's public parameters.
 */
package com.renrinex.android.asdk.core.report.beacon;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.ola.qsea.sdk.IAsyncQseaListener;
import com.ola.qsea.sdk.IQseaSDK;
import com.ola.qsea.sdk.QseaSDK;
import com.tencent.beacon.event.open.BeaconConfig;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.event.open.EventResult;
import com.tencent.beacon.event.open.EventType;
import com.tencent.qmsp.sdk.u.U;
import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.client.ClientUtils;
import com.renrinex.android.asdk.core.log.LogUtil;
import com.renrinex.android.asdk.core.log.Logger;
import com.renrinex.android.asdk.core.log.LoggerFactory;
import com.renrinex.android.asdk.core.report.datong.DatongReport;
import com.renrinex.android.asdk.core.thread.HandlerHolder;
import com.renrinex.android.asdk.core.utils.PrefsUtils;

import java.util.HashMap;

public final class BeaconReporter {

    public static final Logger LOG = LoggerFactory.getLogger("BeaconApi");

    /**
     * The flag is set only at the end of startBeacon and is volatile so that every thread sees it.
     * Delayed tasks on one Handler run one at a time, so the first one starts Beacon and the later
     * ones find the flag set.
     */
    public static volatile boolean initialized = false;

    /**
     * Always returns true, because it only queues the event. Both branches use the one shared
     * report handler thread.
     */
    public static boolean reportAsync(BeaconEventParams eventParams) {
        if (initialized) {
            Handler handler = HandlerHolder.getHandler(HandlerHolder.HandlerType.BeaconReportHandler);
            handler.post(() -> reportEvent(eventParams));
        } else {
            Handler handler = HandlerHolder.getHandler(HandlerHolder.HandlerType.BeaconReportHandler);
            // Beacon is not started yet: wait, then start it if still needed before reporting
            handler.postDelayed(() -> {
                if (!initialized) {
                    startBeacon();
                }
                reportEvent(eventParams);
            }, 7000);
        }
        return true;
    }

    /**
     * Asks for the OAID asynchronously, and onOaidResult receives the answer. Any Throwable is
     * swallowed, so startup goes on without an OAID.
     */
    public static void initOaid(Context context) {
        try {
            U.init_o(context, true, false);
            U.getOAID(BeaconReporter::onOaidResult);
        } catch (Throwable e) {
            // OAID is optional; failures are ignored
        }
    }

    /**
     * Reports synchronously on the calling thread and ignores null params. A thrown error is not
     * rethrown; it becomes a local EventResult with code 103 and the exception message, so the log
     * line below always has a result to print.
     */
    public static void reportEvent(BeaconEventParams eventParams) {
        if (eventParams == null) {
            return;
        }
        EventResult eventResult;
        try {
            EventType eventType = eventParams.realtime ? EventType.REALTIME : EventType.NORMAL;
            String eventCode = eventParams.eventCode;
            HashMap<String, String> params = eventParams.params;
            boolean suc = eventParams.succeeded;
            BeaconEvent beaconEvent = BeaconEvent.builder()
                    .withCode(eventCode)
                    .withParams(params)
                    .withIsSucceed(suc)
                    .withType(eventType)
                    .build();
            eventResult = BeaconReport.getInstance().report(beaconEvent);
        } catch (Throwable e) {
            LOG.debug("onUserAction Exception", e);
            eventResult = new EventResult(103, 0L, e.getMessage());
        }
        LOG.debug("userActionReport EventResult{ eventID:" + eventResult.eventID + ", errorCode: "
                + eventResult.errorCode + ", errorMsg: " + eventResult.errMsg + "}");
    }

    /**
     * Caches the oaid in preferences under key_oaid_cache exactly as received and publishes it as
     * DatongReport's "oaid" public parameter, with an empty string in place of null.
     */
    public static void onOaidResult(boolean isEnable, String aaid, String oaid) {
        LOG.debug("getOAID: isEnable: {}, aaid: {}, oaid: {}", isEnable, aaid, oaid);
        DeviceIdHolder.getInstance();
        PrefsUtils.putString(ASDKManager.app, "key_oaid_cache", oaid);
        LogUtil.debug("向 Setting 中存入 oaid: {}", oaid);
        DatongReport.INSTANCE.putPublicParam("oaid", oaid != null ? oaid : "");
    }

    /**
     * Configures the Qsea SDK with the client channel, audit on, logging off and device-info
     * collection on, initialises it, and then requests ids asynchronously through the listener
     * below.
     */
    public static void initQimei() {
        String channel = ClientUtils.getChannel();
        DeviceIdHolder.getInstance();
        Application app = ASDKManager.app;
        BeaconInitConfig initConfig = new BeaconInitConfig();
        initConfig.channelId = channel;
        BeaconInitConfig.setAuditEnabled(initConfig, true);
        BeaconInitConfig.setLogEnabled(initConfig, false);
        BeaconInitConfig.setDeviceInfoEnabled(initConfig, true);
        IAsyncQseaListener listener = qsea -> {
            // A null result is dropped; otherwise both id forms go to BeaconReport and
            // DeviceIdHolder.
            if (qsea == null) {
                return;
            }
            LOG.debug("id -" + qsea.getQsea36());
            BeaconReport.getInstance().setQimei(qsea.getQsea16(), qsea.getQsea36());
            DeviceIdHolder.getInstance().updateQimei(qsea.getQsea16(), qsea.getQsea36());
            LOG.debug("get qimei: " + qsea.getQsea36());
        };
        IQseaSDK qseaSdk = QseaSDK.getInstance("YOUR_QSEA_APP_KEY");
        // This one switch turns IMEI, IMSI, Android ID, MAC, Cid and process-info collection on or
        // off together.
        boolean deviceInfoEnabled = initConfig.deviceInfoEnabled;
        QseaSDK.getInstance("YOUR_QSEA_APP_KEY").getStrategy()
                .enableIMEI(deviceInfoEnabled)
                .enableIMSI(deviceInfoEnabled)
                .enableAndroidId(deviceInfoEnabled)
                .enableMAC(deviceInfoEnabled)
                .enableCid(deviceInfoEnabled)
                .enableProcessInfo(deviceInfoEnabled);
        qseaSdk.getStrategy().enableAudit(initConfig.auditEnabled);
        qseaSdk.setLogAble(initConfig.logEnabled).setChannelID(initConfig.channelId).init(app);
        qseaSdk.getQsea(listener);
    }

    /**
     * Sets the channel and, when it is non-empty, the app version, and uses HTTP through
     * BeaconHttpAdapter rather than socket mode. The Qsea SDK is set up before Beacon starts, and
     * initialized is raised only after start, so events queued before then still take the delayed
     * path.
     */
    public static void startBeacon() {
        BeaconReport.getInstance().setChannelID(ClientUtils.getChannel());
        String version = ClientUtils.getVersion();
        if (!TextUtils.isEmpty(version)) {
            BeaconReport.getInstance().setAppVersion(version);
        }
        Application app = ASDKManager.app;
        BeaconConfig beaconConfig = BeaconConfig.builder()
                .setIsSocketMode(false)
                .setHttpAdapter(new BeaconHttpAdapter())
                .setUploadHost("beacon-upload.example")
                .setModel(Build.MODEL)
                .pagePathEnable(false)
                .build();
        initQimei();
        BeaconReport.getInstance().start(app, "YOUR_BEACON_APP_KEY", beaconConfig);
        BeaconReport.getInstance().setLogAble(false);
        initialized = true;
        initOaid(ASDKManager.app);
    }
}
