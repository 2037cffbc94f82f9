/*
 * Watches lifecycle events for one Activity and ties the floating overlay to it. On resume it asks
 * the floating manager to re-check the screen orientation. On destruction it dismisses and
 * releases the overlay and unregisters the configuration receiver. It then clears the client's
 * floating fields and unregisters itself. Events for other activities are only logged.
 */
package com.iap.common.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.iap.common.floating.model.ConfigChangeReceiver;
import com.iap.common.floating.model.FloatingManager;

/**
 * @desc : 1、观查activity在不活动时的浮球的走向
 */
public final class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Client whose tag, plugin version and floating fields are read and reset here.
     */
    public final BillingClientBase billing;
    /**
     * The one activity this watcher acts on; the application delivers callbacks for every
     * activity, so each handler compares by reference.
     */
    public final Activity activity;

    public ActivityLifecycleWatcher(BillingClientBase billingClientBase, Activity activity) {
        this.billing = billingClientBase;
        this.activity = activity;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Log.d(billing.tag, "onActivityResumed");
        if (this.activity == activity) {
            //plugin support
            FloatingManager.instance.onScreenOrientationChanged(this.activity);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Log.d(billing.tag, "onActivityDestroyed");
        if (activity == this.activity) {
            // Overlay teardown runs only when the plugin version is at least 113 and an activity
            // hosts the overlay; otherwise only the client fields below are reset.
            if (billing.pluginVersion >= 113 && billing.floatingActivity != null) {
                FloatingManager controller = FloatingManager.instance;
                Log.d(controller.TAG, "dismissAllFloatView()");
                controller.dismissFloatView();
                controller.release();
                // 注销配置变化的广播接收器
                ConfigChangeReceiver receiver = controller.configReceiver;
                // The receiver is nulled after unregistering so a later teardown skips it;
                // unregistering a receiver twice throws IllegalArgumentException.
                if (receiver != null) {
                    controller.application.unregisterReceiver(receiver);
                    controller.configReceiver = null;
                }
            }
            billing.floatingActivity = null;
            billing.floatingShown = false;
            // After this call no further lifecycle events reach this watcher.
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
