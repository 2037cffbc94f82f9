/*
 * Stand-in for the report SDK's core (outside code): starts with a report component, keeps the
 * configuration in force and the public parameters, reports custom events (sampled, public
 * parameters merged in) to the component's listeners, and keeps a session that starts anew when
 * the app comes back after more than visitBackgroundTime in the background.
 */
package com.tencent.qqlive.module.videoreport.inner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqlive.module.videoreport.Configuration;
import com.tencent.qqlive.module.videoreport.DebugLog;
import com.tencent.qqlive.module.videoreport.SessionChangeListener;
import com.tencent.qqlive.module.videoreport.common.CustomEvent;
import com.tencent.qqlive.module.videoreport.common.ReportEvent;
import com.tencent.qqlive.module.videoreport.common.u3007O8;
import com.tencent.qqlive.module.videoreport.constants.ClickPolicy;
import com.tencent.qqlive.module.videoreport.constants.EndExposePolicy;
import com.tencent.qqlive.module.videoreport.constants.ExposePolicy;
import com.tencent.qqlive.module.videoreport.constants.InitMode;
import com.tencent.qqlive.module.videoreport.dtreport.DTReportComponent;
import com.tencent.qqlive.module.videoreport.utils.sampler.SamplingRate;
import com.tencent.qqlive.module.videoreport.utils.sampler.SamplingUtils;
import com.tencent.qqlive.module.videoreport.visual.debug.util.ActivityUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VideoReportInner {
    private static final String TAG = "VideoReportInner";
    private static final VideoReportInner INSTANCE = new VideoReportInner();

    private DTReportComponent component;
    private final Map<String, Object> publicParams = new ConcurrentHashMap<>();
    private final List<SessionChangeListener> sessionListeners = new CopyOnWriteArrayList<>();
    /** Sampling of custom events; null keeps every event. */
    public volatile SamplingRate eventSamplingRate;
    public int detectionMode;
    public boolean webViewReport;
    private Application application;
    private String sessionId;
    private int startedActivities;
    private long backgroundSince;

    public static VideoReportInner getInstance() {
        return INSTANCE;
    }

    public synchronized void startWithComponent(Context context, DTReportComponent component, InitMode mode) {
        this.component = component;
        Configuration.sInstance = component.configuration;
        DebugLog.info(TAG, "start " + mode + ", " + component.configuration);
        Application app = (Application) context.getApplicationContext();
        if (app != application) {
            application = app;
            app.registerActivityLifecycleCallbacks(new Lifecycle());
            newSession();
        }
    }

    public boolean isDebugMode() {
        DTReportComponent c = component;
        return c != null && c.builder.debugMode;
    }

    public Configuration getConfiguration() {
        Configuration configuration = Configuration.sInstance;
        return configuration != null ? configuration : (Configuration.sInstance = new Configuration());
    }

    public void setDetectionMode(int mode) {
        detectionMode = mode;
    }

    public void supportWebViewReport(boolean support) {
        webViewReport = support;
    }

    public void setPublicParam(String key, Object value) {
        publicParams.put(key, value);
    }

    public void registerSessionChangeListener(SessionChangeListener listener) {
        sessionListeners.add(listener);
    }

    public void reportCustomEvent(CustomEvent event) {
        DTReportComponent c = component;
        if (c == null) {
            DebugLog.warn(TAG, "not started, event dropped: " + event.key);
            return;
        }
        boolean sampled = SamplingUtils.shouldSample(eventSamplingRate);
        DebugLog.debug(TAG, "event " + event.key + " sampled: " + sampled);
        if (!sampled) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> e : publicParams.entrySet()) {
            params.put(e.getKey(), String.valueOf(e.getValue()));
        }
        for (Map.Entry<String, Object> e : event.params.entrySet()) {
            params.put(e.getKey(), String.valueOf(e.getValue()));
        }
        if (sessionId != null) {
            params.put("dt_session_id", sessionId);
        }
        ReportEvent reportEvent = new ReportEvent(event.key, params);
        for (u3007O8 listener : c.builder.reportListeners) {
            listener.O8〇oO8〇88(reportEvent);
        }
    }

    /** No view carries a policy of its own here, so the configuration's policy applies. */
    public ClickPolicy getElementClickPolicy(View view) {
        return null;
    }

    public ExposePolicy getElementExposePolicy(View view) {
        return null;
    }

    public EndExposePolicy getElementEndExposePolicy(View view) {
        return null;
    }

    private void newSession() {
        sessionId = UUID.randomUUID().toString();
        for (SessionChangeListener listener : sessionListeners) {
            listener.onSessionChanged(sessionId);
        }
    }

    private final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (VideoReportInner.this) {
                if (startedActivities++ == 0 && backgroundSince > 0
                        && System.currentTimeMillis() - backgroundSince > getConfiguration().visitBackgroundTime) {
                    newSession();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityUtils.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (VideoReportInner.this) {
                if (--startedActivities == 0) {
                    backgroundSince = System.currentTimeMillis();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
