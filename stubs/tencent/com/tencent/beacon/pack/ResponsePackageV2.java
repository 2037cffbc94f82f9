/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): the answer to an upload.
 */
package com.tencent.beacon.pack;

public final class ResponsePackageV2 {
    public int result;
    public long serverTime;
    public String msg = "";

    public void writeTo(b_2 out) {
        out.writeInt(result);
        out.writeLong(serverTime);
        out.writeString(msg);
    }

    public void readFrom(a_2 in) {
        result = in.readInt();
        serverTime = in.readLong();
        msg = in.readString();
    }
}
