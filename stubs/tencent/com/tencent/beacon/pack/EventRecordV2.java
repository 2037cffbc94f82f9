/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): one event of a request package.
 */
package com.tencent.beacon.pack;

import java.util.HashMap;
import java.util.Map;

public final class EventRecordV2 {
    public String eventCode = "";
    public String eventType = "";
    public long eventTime;
    public boolean succeeded = true;
    public String srcIp = "";
    public Map<String, String> params = new HashMap<>();

    public void writeTo(b_2 out) {
        out.writeString(eventCode);
        out.writeString(eventType);
        out.writeLong(eventTime);
        out.writeInt(succeeded ? 1 : 0);
        out.writeString(srcIp);
        out.writeMap(params);
    }

    public void readFrom(a_2 in) {
        eventCode = in.readString();
        eventType = in.readString();
        eventTime = in.readLong();
        succeeded = in.readInt() != 0;
        srcIp = in.readString();
        params = in.readMap();
    }
}
