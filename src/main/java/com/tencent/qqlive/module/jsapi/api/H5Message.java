package com.tencent.qqlive.module.jsapi.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to the page, given to its bridge's _handleMessageFromQQLive as a JS object literal.
 */
public class H5Message {
    public final String type;
    public final String name;
    public final String data;

    public H5Message(String type, String name, String data) {
        this.type = type;
        this.name = name;
        this.data = data;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("type", type).put("eventName", name).put("data", data).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
