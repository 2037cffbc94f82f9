/*
 * Holds the reporting SDK's settings: exposure thresholds, click and expose policies, heartbeat
 * timing, the data collection switches, the logger and the formatter. Callers set adjustable
 * values on a Builder, and build() or a constructor passes it to applyBuilder. applyBuilder copies
 * those values into the public fields and keeps the builder in the builder field. Several fields
 * ignore the builder and always get fixed values: the exposure minimum times and rates,
 * elementReportPolicy, elementFirstReportPolicy and elementEndExposePolicy. Only formatter gets a
 * fallback when null.
 */
package com.tencent.qqlive.module.videoreport;

import com.tencent.qqlive.module.videoreport.constants.ClickPolicy;
import com.tencent.qqlive.module.videoreport.constants.DataCollectPolicy;
import com.tencent.qqlive.module.videoreport.constants.EndExposePolicy;
import com.tencent.qqlive.module.videoreport.constants.ExposePolicy;
import com.tencent.qqlive.module.videoreport.constants.ReportPolicy;
import com.tencent.qqlive.module.videoreport.dtreport.formatter.DefaultFormatter;
import com.tencent.qqlive.module.videoreport.inner.ReportLogger;
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner;
import com.tencent.qqlive.module.videoreport.utils.Formatter;

import java.util.ArrayList;
import java.util.List;

public final class Configuration {
    /**
     * Must stay declared before defaultBuilder. Static initializers run in order, and Builder's
     * logger initializer calls getDefaultLogger(). If the order were swapped, the default builder
     * would capture a null logger.
     */
    public static final ReportLogger defaultLogger = new ReportLogger();
    public static final Builder defaultBuilder = new Builder();

    public static volatile Configuration sInstance;
    /**
     * The instance initializer sets this before the constructor body runs. applyBuilder then
     * overwrites it with the builder actually applied.
     */
    public Builder builder = Configuration.defaultBuilder;

    /**
     * 页面采集开关<br>
     */
    public boolean defaultDataCollectEnable;
    /**
     * 后台时间阈值(毫秒)
     */
    public long visitBackgroundTime;
    /**
     * 页面曝光最小曝光时长
     */
    public long pageExposureMinTime;
    /**
     * 页面曝光最小可见面积比例
     */
    public double pageExposeMinRate;
    /**
     * 控件曝光最小曝光时长
     */
    public long elementExposureMinTime;
    /**
     * 控件曝光最小可见面积比例
     */
    public double elementExposureMinRate;
    /**
     * 控件上报策略（弃用）
     */
    @Deprecated
    public ReportPolicy elementReportPolicy;
    /**
     * 控件点击上报策略
     */
    public ClickPolicy elementClickPolicy;
    /**
     * 控件曝光上报策略
     */
    public ExposePolicy elementExposePolicy;
    /**
     * 控件首次曝光上报策略，固定为 {@link ExposePolicy#REPORT_FIRST}
     */
    public ExposePolicy elementFirstReportPolicy;
    /**
     * 控件滑出曝光上报策略，固定为 {@link EndExposePolicy#REPORT_NONE}
     */
    public EndExposePolicy elementEndExposePolicy;

    /**
     * 控件滑出曝光上报策略2
     */
    public EndExposePolicy elementEndExposePolicy2;

    /**
     * sdk 日志，日志tag统一为"DT#[TAG]"
     */
    public ReportLogger logger;

    // 格式化工具
    public Formatter formatter;


    /**
     * 页面数据采集开关
     * 默认关闭
     */
    public boolean pageDataCollectEnable;

    /**
     * Copied from the builder, which defaults to 60.
     */
    public int pageHeartBeatIntervalSeconds;

    /**
     * Copied from the builder, which defaults to 5.
     */
    public int pageHeartBeatMaxCount;

    /**
     * 控件心跳间隔
     * 默认60s
     */
    public int elementHeartBeatIntervalSeconds;

    /**
     * 控件心跳次数
     * 默认5次
     */
    public int elementHeartBeatMaxCount;

    /**
     * Holds the builder's list reference, not a copy. Every Configuration built from the same
     * Builder shares one list, and later edits to it show up in all of them.
     */
    public List<Integer> videoHeartBeatIntervals;
    /**
     * Copied from the builder, which defaults to false.
     */
    public boolean elementDetectEnable;


    /**
     * 控件数据采集策略
     * 默认 Specified
     */
    public DataCollectPolicy dataCollectPolicy;

    /**
     * Uses the shared static defaultBuilder. Any change made to that public builder's fields
     * alters every configuration created this way afterwards.
     */
    public Configuration() {
        this(defaultBuilder);
    }

    public Configuration(Builder builder) {
        applyBuilder(builder);
    }

    /**
     * Can also be called on an existing instance to reapply settings. The fixed-value fields are
     * reset each time.
     */
    public final void applyBuilder(Builder builder) {
        defaultDataCollectEnable = builder.defaultDataCollectEnable;

        visitBackgroundTime = builder.visitBackgroundTime;
        // Fixed thresholds: pages need 200 and a 0.4 visible-area ratio (40%). Elements need 200
        // and 0.01 (1%).
        pageExposureMinTime = 200;
        pageExposeMinRate = 0.4;
        elementExposureMinTime = 200;
        elementExposureMinRate = 0.01;
        //控件上报策略固定为 REPORT_POLICY_ALL（弃用）
        elementReportPolicy = ReportPolicy.REPORT_POLICY_ALL;
        elementClickPolicy = builder.elementClickPolicy;
        elementExposePolicy = builder.elementExposePolicy;
        elementFirstReportPolicy = ExposePolicy.REPORT_FIRST;
        elementEndExposePolicy = EndExposePolicy.REPORT_NONE;
        // Only this field follows the builder's end-expose policy. The field above stays
        // REPORT_NONE, and toString reports this one.
        elementEndExposePolicy2 = builder.elementEndExposePolicy;

        logger = builder.logger;
        formatter = builder.formatter;
        // Builder.formatter starts as null, so DefaultFormatter is used unless the caller sets
        // one. After applyBuilder, formatter is never null. The logger gets no fallback here, and
        // DebugLog.getLogger covers a null logger.
        if (formatter == null) {
            formatter = new DefaultFormatter();
        }
        pageDataCollectEnable = builder.pageDataCollectEnable;
        elementHeartBeatIntervalSeconds = builder.elementHeartBeatIntervalSeconds;
        elementHeartBeatMaxCount = builder.elementHeartBeatMaxCount;
        pageHeartBeatMaxCount = builder.pageHeartBeatMaxCount;
        pageHeartBeatIntervalSeconds = builder.pageHeartBeatIntervalSeconds;
        videoHeartBeatIntervals = builder.videoHeartBeatIntervals;
        elementDetectEnable = builder.elementDetectEnable;
        dataCollectPolicy = builder.dataCollectPolicy;
        this.builder = builder;
    }


    /**
     * Called by the Builder's logger field initializer.
     */
    public static ReportLogger getDefaultLogger(){
        return defaultLogger;
    }

    public static final class Builder {
        public Formatter formatter;
        public boolean defaultDataCollectEnable = true;

        /**
         * 15 * 60 * 1000 = 900000 ms, which is 15 minutes. The product is computed in int and fits
         * before widening to long.
         */
        public long visitBackgroundTime = 15 * 60 * 1000;
        public ClickPolicy elementClickPolicy = ClickPolicy.REPORT_ALL;
        public ExposePolicy elementExposePolicy = ExposePolicy.REPORT_FIRST;
        public EndExposePolicy elementEndExposePolicy = EndExposePolicy.REPORT_NONE;


        public ReportLogger logger = Configuration.getDefaultLogger();
        public boolean pageDataCollectEnable = false;
        public int pageHeartBeatIntervalSeconds = 60;
        public int pageHeartBeatMaxCount = 5;
        public int elementHeartBeatIntervalSeconds = 60;
        public int elementHeartBeatMaxCount = 5;
        /**
         * Each Builder gets its own empty list, which is shared with every Configuration it
         * builds.
         */
        public List<Integer> videoHeartBeatIntervals = new ArrayList<>();
        public boolean elementDetectEnable = false;
        public DataCollectPolicy dataCollectPolicy = DataCollectPolicy.Specified;

        /**
         * Each call makes a new Configuration; nothing is cached here.
         */
        public final Configuration build() {
            Configuration configuration = new Configuration(this);
            // Checking debug mode here means the toString concatenation is skipped entirely
            // outside debug mode. DebugLog.info repeats the same check.
            if(VideoReportInner.getInstance().isDebugMode()) {
                DebugLog.info("sdk_init.Configuration", "build(), buildConfiguration" + configuration);
            }
            return configuration;
        }

    }

    /**
     * Returns the value copied from the builder by the last applyBuilder call.
     */
    public final int getPageHeartBeatMaxCount() {
        return pageHeartBeatMaxCount;
    }

    public final int getPageHeartBeatIntervalSeconds() {
        return pageHeartBeatIntervalSeconds;
    }

    @Override
    public final String toString() {
        // Prints a subset of fields. Heartbeat settings, the formatter and the collection policy
        // are left out. The logger is shown only by class name, or "null".
        return "Configuration{" +
                ", mDefaultDataCollectEnable=" + defaultDataCollectEnable +
                ", mVisitBackgroundTime=" + visitBackgroundTime +
                ", mPageExposureMinTime=" + pageExposureMinTime +
                ", mPageExposureMinRate=" + pageExposeMinRate +
                ", mElementExposureMinTime=" + elementExposureMinTime +
                ", mElementExposureMinRate=" + elementExposureMinRate +
                ", mElementReportPolicy=" + elementReportPolicy.name() +
                ", mElementClickPolicy=" + elementClickPolicy +
                ", mElementExposePolicy=" + elementExposePolicy +
                ", mElementEndExposePolicy=" + elementEndExposePolicy2 +
                ", mLogger=" + (logger != null ? ReportLogger.class.getName() : "null") +
                ", mElementDetectEnable=" + elementDetectEnable +
                ", mVideoHeartBeatIntervals=" + videoHeartBeatIntervals +
                '}';
    }
}
