/*
 * Holds one static JsonObject of named integer report codes that every caller shares. putKey
 * writes into it, and NativeBridge.b(500) serialises it. The instance is created eagerly, so
 * getInstance only recreates it if the field has been set to null.
 */
package com.dallevex.security.hydeviceid;

import com.google.gson.JsonObject;

public final class ReportConfig {

    public static ReportConfig instance = new ReportConfig();

    public static JsonObject properties = new JsonObject();

    /**
     * Predefined codes; putKey stores the int inside each.
     */
    public static final ReportKey nullValueKey    = new ReportKey(10000);
    public static final ReportKey noPermissionKey = new ReportKey(10100);
    public static final ReportKey memoryKey       = new ReportKey(10301);
    public static final ReportKey unsupportedKey  = new ReportKey(10302);
    public static final ReportKey exceptionKey    = new ReportKey(10303);

    public static final class ReportKey {
        public final int value;

        public ReportKey(int value) {
            this.value = value;
        }
    }

    public static ReportConfig getInstance() {
        if (instance == null) {
            instance = new ReportConfig();
        }
        return instance;
    }

    public final void putKey(String key, ReportKey value) {
        // addProperty replaces any earlier value under the same key.
        properties.addProperty(key, Integer.valueOf(value.value));
    }

}
