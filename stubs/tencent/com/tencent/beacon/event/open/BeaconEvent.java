/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): one event to report.
 */
package com.tencent.beacon.event.open;

import java.util.HashMap;
import java.util.Map;

public final class BeaconEvent {
    public final String code;
    public final Map<String, String> params;
    public final boolean succeed;
    public final EventType type;

    private BeaconEvent(Builder b) {
        code = b.code;
        params = b.params;
        succeed = b.succeed;
        type = b.type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String code = "";
        private Map<String, String> params = new HashMap<>();
        private boolean succeed = true;
        private EventType type = EventType.NORMAL;

        public Builder withCode(String code) { this.code = code; return this; }

        public Builder withParams(Map<String, String> params) { this.params = new HashMap<>(params); return this; }

        public Builder withIsSucceed(boolean succeed) { this.succeed = succeed; return this; }

        public Builder withType(EventType type) { this.type = type; return this; }

        public BeaconEvent build() { return new BeaconEvent(this); }
    }
}
