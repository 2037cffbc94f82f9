/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): one upload, the app's identity and its events.
 */
package com.tencent.beacon.pack;

import java.util.ArrayList;

public final class RequestPackageV2 {
    public String appKey = "";
    public String appVersion = "";
    public String channelId = "";
    public String model = "";
    public String qimei16 = "";
    public String qimei36 = "";
    public ArrayList<EventRecordV2> events = new ArrayList<>();

    public void writeTo(b_2 out) {
        out.writeString(appKey);
        out.writeString(appVersion);
        out.writeString(channelId);
        out.writeString(model);
        out.writeString(qimei16);
        out.writeString(qimei36);
        out.writeInt(events.size());
        for (EventRecordV2 e : events) {
            e.writeTo(out);
        }
    }

    public void readFrom(a_2 in) {
        appKey = in.readString();
        appVersion = in.readString();
        channelId = in.readString();
        model = in.readString();
        qimei16 = in.readString();
        qimei36 = in.readString();
        events.clear();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            EventRecordV2 e = new EventRecordV2();
            e.readFrom(in);
            events.add(e);
        }
    }
}
