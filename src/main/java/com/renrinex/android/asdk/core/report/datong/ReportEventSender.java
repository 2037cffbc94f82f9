/*
 * Forwards each ReportEvent to BeaconReporter as a real-time event, and decides through
 * shouldReport whether this device falls inside a sampling bucket. O8〇oO8〇88 stamps a sequence
 * value into the event's own map, copies that map into a BeaconEventParams keyed by the event key,
 * and hands it off asynchronously. shouldReport hashes a device identifier with CRC32, so a given
 * identifier always lands in the same bucket.
 */
package com.renrinex.android.asdk.core.report.datong;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tencent.qqlive.module.videoreport.common.ReportEvent;
import com.tencent.qqlive.module.videoreport.common.u3007O8;
import com.renrinex.android.asdk.core.log.LogUtil;
import com.renrinex.android.asdk.core.report.beacon.BeaconEventParams;
import com.renrinex.android.asdk.core.report.beacon.DeviceIdHolder;
import com.renrinex.android.asdk.core.report.beacon.BeaconReporter;
import com.renrinex.android.asdk.core.utils.DeviceInfoUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * 将 DT 上报事件作为实时事件转发给 Beacon 上报。
 */
public final class ReportEventSender implements u3007O8 {
    /**
     * Shared across calls; it supplies the random suffix of the sequence value.
     */
    public Random random = new Random();

    @Override
    public final void O8〇oO8〇88(ReportEvent event) {
        BeaconEventParams params = new BeaconEventParams(event.getKey());
        Map<String, String> originMap = event.getParams();
        long currentTimeMillis = System.currentTimeMillis();
        // The sequence is the millisecond time followed by a five-digit, zero-padded random number
        // below 10000, so 123456 and 42 give "12345600042". It is written into the event's map
        // before that map is read again and copied, so the copy carries it.
        originMap.put("sequence", currentTimeMillis + String.format(Locale.getDefault(), "%05d", random.nextInt(10000)));
        params.realtime = true;
        Map<String, String> eventParams = event.getParams();
        if (eventParams != null) {
            params.params.putAll(eventParams);
        }
        BeaconReporter.reportAsync(params);
    }

    /**
     * 判断是否应该上报
     */
    public static boolean shouldReport(long reportUserPercentage, long reportPercentage) {
        // Prefers qimei36, then qimei, then a fresh random UUID. With the UUID fallback the result
        // varies from call to call instead of staying fixed for the device.
        String targetKey = DeviceIdHolder.getInstance().getQimei36();
        if (TextUtils.isEmpty(targetKey)) {
            targetKey = DeviceIdHolder.getInstance().getQimei();
        }
        if (TextUtils.isEmpty(targetKey)) {
            // 读取字段会触发 DeviceInfoUtils 的静态初始化
            PackageInfo info = DeviceInfoUtils.packageInfo;
            targetKey = UUID.randomUUID().toString();
        }
        if (TextUtils.isEmpty(targetKey)) {
            LogUtil.warn("DTReportLog", "real targetKey is empty ");
            return false;
        }
        CRC32 crc32 = new CRC32();
        crc32.update(targetKey.getBytes());
        LogUtil.debug("DTReportLog", "real reportPercentage: " + (crc32.getValue() % reportPercentage) + ", logPercentage:" + reportUserPercentage);
        // The CRC32 value modulo reportPercentage is compared with reportUserPercentage: a
        // remainder of 37 with reportPercentage 100 and reportUserPercentage 50 returns true. A
        // reportPercentage of zero throws ArithmeticException.
        return crc32.getValue() % reportPercentage < reportUserPercentage;
    }
}
