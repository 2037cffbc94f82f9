/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): the package reader, the counterpart of b_2.
 */
package com.tencent.beacon.pack;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;

public final class a_2 {
    private final DataInputStream in;

    public a_2(byte[] data) {
        in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public String readString() {
        try { return in.readUTF(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public long readLong() {
        try { return in.readLong(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int readInt() {
        try { return in.readInt(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public HashMap<String, String> readMap() {
        int n = readInt();
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < n; i++) {
            map.put(readString(), readString());
        }
        return map;
    }
}
