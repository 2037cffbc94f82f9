/*
 * Stand-in for the Beacon SDK (com.tencent.beacon), which no registry serves: the package writer.
 * Writes the plain big-endian fields of the stand-in's request and response packages.
 */
package com.tencent.beacon.pack;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

public final class b_2 {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public void writeString(String s) {
        try { out.writeUTF(s == null ? "" : s); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeLong(long v) {
        try { out.writeLong(v); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeInt(int v) {
        try { out.writeInt(v); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeMap(Map<String, String> map) {
        writeInt(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                writeString(e.getKey());
                writeString(e.getValue());
            }
        }
    }

    /** The bytes written so far. */
    public byte[] b() {
        return bytes.toByteArray();
    }
}
