/*
 * Logging helpers that write nothing unless VideoReportInner reports debug mode. When it does,
 * they forward to the logger of the current Configuration, with a "DT#" tag prefix.
 */
package com.tencent.qqlive.module.videoreport;

import com.tencent.qqlive.module.videoreport.inner.ReportLogger;
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner;

/**
 * debug log
 *
 */
public final class DebugLog {

    public static void verbose(String content) {
        if(VideoReportInner.getInstance().isDebugMode()){
            // Unlike the other helpers, this one takes no tag and always logs under
            // "DT#ViewGroupDrawingCompat".
            getLogger().v("DT#ViewGroupDrawingCompat", content);
        }
    }

    /**
     * Output goes to the configured logger only in debug mode; tags get the "DT#" prefix.
     */
    public static void info(String tag, String content) {
        if(VideoReportInner.getInstance().isDebugMode()){
            getLogger().i("DT#" + tag, content);
        }
    }

    public static void error(String tag, String content) {
        if(VideoReportInner.getInstance().isDebugMode()){
            getLogger().e("DT#" + tag, content);
        }
    }

    public static void warn(String tag, String content) {
        if(VideoReportInner.getInstance().isDebugMode()){
            getLogger().w("DT#" + tag, content);
        }
    }

    public static void debug(String tag, String content) {
        if (VideoReportInner.getInstance().isDebugMode()) {
            getLogger().d("DT#" + tag, content);
        }
    }

    /**
     * Reads the logger from the current configuration on every call, so a newly applied
     * configuration takes effect immediately. Falls back to Configuration.defaultLogger when a
     * builder left logger null.
     */
    public static ILogger getLogger() {
        ReportLogger logger = VideoReportInner.getInstance().getConfiguration().logger;
        if (null != logger) {
            return logger;
        }
        return Configuration.defaultLogger;
    }

}
