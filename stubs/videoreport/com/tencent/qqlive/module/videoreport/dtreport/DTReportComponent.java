/*
 * Stand-in for the report SDK's report component and its builder (its core is outside code): the
 * parameter provider, the debug switch, the configuration builder and the event listeners that
 * VideoReportInner.startWithComponent puts in force.
 */
package com.tencent.qqlive.module.videoreport.dtreport;

import com.tencent.qqlive.module.videoreport.Configuration;
import com.tencent.qqlive.module.videoreport.common.u3007O8;

import java.util.ArrayList;
import java.util.List;

public final class DTReportComponent {
    public final Builder builder;
    public final Configuration configuration;

    public DTReportComponent(Builder builder) {
        this.builder = builder;
        this.configuration = builder.configurationBuilder.build();
    }

    public static final class Builder {
        public final com.tencent.qqlive.module.videoreport.dtreport.api.u3007O8 paramsProvider;
        public boolean debugMode;
        public Configuration.Builder configurationBuilder = new Configuration.Builder();
        /** Kept as the SDK sets it; the stand-in has a single report channel and reads it nowhere. */
        public int reportType;
        public final List<u3007O8> reportListeners = new ArrayList<>();

        public Builder(com.tencent.qqlive.module.videoreport.dtreport.api.u3007O8 paramsProvider) {
            this.paramsProvider = paramsProvider;
        }
    }
}
