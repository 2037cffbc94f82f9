/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): an upload handed to the net adapter, its
 * headers and the encoded request package.
 */
package com.tencent.beacon.base.net.call;

import java.util.HashMap;
import java.util.Map;

public final class JceRequestEntity {
    public final Map<String, String> header = new HashMap<>();
    public final byte[] content;

    public JceRequestEntity(byte[] content) {
        this.content = content;
    }
}
