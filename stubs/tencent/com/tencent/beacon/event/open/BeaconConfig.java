/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): start settings; uploads go through httpAdapter.
 */
package com.tencent.beacon.event.open;

import com.tencent.beacon.base.net.adapter.AbstractNetAdapter;

public final class BeaconConfig {
    public final boolean socketMode;
    public final AbstractNetAdapter httpAdapter;
    public final String uploadHost;
    public final String model;
    public final boolean pagePathEnable;

    private BeaconConfig(Builder b) {
        socketMode = b.socketMode;
        httpAdapter = b.httpAdapter;
        uploadHost = b.uploadHost;
        model = b.model;
        pagePathEnable = b.pagePathEnable;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean socketMode;
        private AbstractNetAdapter httpAdapter;
        private String uploadHost = "";
        private String model = "";
        private boolean pagePathEnable;

        public Builder setIsSocketMode(boolean socketMode) { this.socketMode = socketMode; return this; }

        public Builder setHttpAdapter(AbstractNetAdapter adapter) { this.httpAdapter = adapter; return this; }

        public Builder setUploadHost(String host) { this.uploadHost = host; return this; }

        public Builder setModel(String model) { this.model = model; return this; }

        public Builder pagePathEnable(boolean enable) { this.pagePathEnable = enable; return this; }

        public BeaconConfig build() { return new BeaconConfig(this); }
    }
}
