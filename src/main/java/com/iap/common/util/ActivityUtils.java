/*
 * Static helpers for activities and intents: a test for empty text, a check that an activity can
 * still host views, building an intent from an action and an optional URI, and asking whether any
 * activity resolves an intent.
 */
package com.iap.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public abstract class ActivityUtils {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * An activity that is gone or going can no longer host a view.
     */
    public static boolean isInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static Intent buildIntent(String action, String url) {
        Intent intent = new Intent(action);
        // A null or empty url leaves the intent with only its action.
        if (!isEmpty(url)) intent.setData(Uri.parse(url));
        return intent;
    }

    public static boolean canHandle(Activity activity, Intent intent) {
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }
}
