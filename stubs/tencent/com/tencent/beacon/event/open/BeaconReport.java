/*
 * Stand-in for the Beacon SDK (com.tencent.beacon), which no registry serves. It keeps reported
 * events, batches them into a RequestPackageV2 (gzip of the package bytes, as the app's adapter
 * expects) and hands each batch to the BeaconConfig's http adapter: realtime events at once, normal
 * ones when BATCH of them wait. A failed batch is kept and goes out with the next one.
 */
package com.tencent.beacon.event.open;

import android.content.Context;

import com.tencent.beacon.base.net.call.Callback;
import com.tencent.beacon.base.net.call.JceRequestEntity;
import com.tencent.beacon.base.net.d_2;
import com.tencent.beacon.pack.EventRecordV2;
import com.tencent.beacon.pack.RequestPackageV2;
import com.tencent.beacon.pack.ResponsePackageV2;
import com.tencent.beacon.pack.a_2;
import com.tencent.beacon.pack.b_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class BeaconReport {
    private static final BeaconReport INSTANCE = new BeaconReport();
    static final int BATCH = 20;

    private final List<EventRecordV2> pending = new ArrayList<>();
    private long lastId;
    private String appKey = "";
    private String channelId = "";
    private String appVersion = "";
    private String qimei16 = "";
    private String qimei36 = "";
    private BeaconConfig config;
    private boolean logAble;
    /** The server time of the last answered upload, 0 before any. */
    public volatile long serverTime;

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public synchronized void setChannelID(String channelId) { this.channelId = channelId; }

    public synchronized void setAppVersion(String version) { this.appVersion = version; }

    public synchronized void setQimei(String qimei16, String qimei36) {
        this.qimei16 = qimei16;
        this.qimei36 = qimei36;
    }

    public void setLogAble(boolean logAble) { this.logAble = logAble; }

    public synchronized void start(Context context, String appKey, BeaconConfig config) {
        this.appKey = appKey;
        this.config = config;
    }

    public EventResult report(BeaconEvent event) {
        RequestPackageV2 pkg;
        long id;
        synchronized (this) {
            if (config == null || config.httpAdapter == null) {
                return new EventResult(101, 0, "beacon not started");
            }
            id = ++lastId;
            EventRecordV2 record = new EventRecordV2();
            record.eventCode = event.code;
            record.eventType = event.type.name();
            record.eventTime = System.currentTimeMillis();
            record.succeeded = event.succeed;
            record.params = event.params;
            pending.add(record);
            if (event.type != EventType.REALTIME && pending.size() < BATCH) {
                return new EventResult(0, id, "");
            }
            pkg = new RequestPackageV2();
            pkg.appKey = appKey;
            pkg.appVersion = appVersion;
            pkg.channelId = channelId;
            pkg.model = config.model;
            pkg.qimei16 = qimei16;
            pkg.qimei36 = qimei36;
            pkg.events.addAll(pending);
            pending.clear();
        }
        upload(pkg);
        return new EventResult(0, id, "");
    }

    private void upload(RequestPackageV2 pkg) {
        b_2 out = new b_2();
        pkg.writeTo(out);
        config.httpAdapter.request(new JceRequestEntity(gzip(out.b(), true)), new Callback<byte[]>() {
            @Override
            public void onResponse(byte[] body) {
                ResponsePackageV2 rsp = new ResponsePackageV2();
                rsp.readFrom(new a_2(gzip(body, false)));
                serverTime = rsp.serverTime;
                if (logAble) System.out.println("beacon upload done: " + pkg.events.size() + " events");
            }

            @Override
            public void onFailure(d_2 failure) {
                synchronized (BeaconReport.this) {
                    pending.addAll(0, pkg.events);
                }
                if (logAble) System.out.println("beacon upload failed: " + failure);
            }
        });
    }

    private static byte[] gzip(byte[] data, boolean compress) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (compress) {
                try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
                    out.write(data);
                }
            } else {
                try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                    in.transferTo(bytes);
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
