/*
 * Finds the Activity currently in front. A cached weak reference is tried first. If it is unset or
 * cleared, reflection reads ActivityThread's mActivities map and returns the activity of the first
 * record whose paused flag is false, in the map's iteration order.
 */
package com.tencent.qqlive.module.videoreport.visual.debug.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

public final class ActivityUtils {
    /**
     * Only read here: an activity found through reflection is not written back, so each call with
     * an empty reference repeats the lookup.
     */
    public static WeakReference<Activity> activityRef;

    public static Activity getCurrentActivity() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null) {
            return activity;
        }
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread", new Class[0]).invoke(null, new Object[0]);
            Field activitesField = activityThreadClass.getDeclaredField("mActivities");
            activitesField.setAccessible(true);
            Map activities = (Map) activitesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    activity = (Activity) activityField.get(activityRecord);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }
}
