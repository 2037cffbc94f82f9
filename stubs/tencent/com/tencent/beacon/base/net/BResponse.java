/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): an HTTP answer as a net adapter hands it back.
 */
package com.tencent.beacon.base.net;

import java.util.List;
import java.util.Map;

public final class BResponse {
    public Map<String, List<String>> headers;
    public int code;
    public String msg;
    public byte[] body;

    public BResponse(Map<String, List<String>> headers, int code, String msg, byte[] body) {
        this.headers = headers;
        this.code = code;
        this.msg = msg;
        this.body = body;
    }

    @Override
    public String toString() {
        return "BResponse{code=" + code + ", msg=" + msg + ", body=" + (body == null ? 0 : body.length) + "}";
    }
}
