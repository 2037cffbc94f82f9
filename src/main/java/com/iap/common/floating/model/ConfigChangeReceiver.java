/*
 * Broadcast receiver holding one manager; on any broadcast it passes the manager's current
 * activity to onScreenOrientationChanged.
 */
package com.iap.common.floating.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a configuration change (rotation) to the manager of the bound activity.
 */
public final class ConfigChangeReceiver extends BroadcastReceiver {
    public final FloatingManager manager;

    public ConfigChangeReceiver(FloatingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Activity activity = manager.getActivity();
        // With no activity bound there is nothing to lay out again, so the broadcast is ignored.
        if (activity != null) manager.onScreenOrientationChanged(activity);
    }
}
