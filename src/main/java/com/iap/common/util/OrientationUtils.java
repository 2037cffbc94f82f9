/*
 * Reports whether the activity's current configuration is landscape; square or undefined
 * orientation counts as not horizontal.
 */
package com.iap.common.util;

import android.app.Activity;
import android.content.res.Configuration;

public abstract class OrientationUtils {

    public static boolean isHorizontal(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
