/*
 * Stores and reads strings in the private shared preferences file "app_asdk_sp". Both methods name
 * the same file, so they must change together, and getString returns an empty string for an absent
 * key.
 */
package com.renrinex.android.asdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtils {
    public static void putString(Context context, final String key, final String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE).edit().putString(key, value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(
                "app_asdk_sp", Context.MODE_PRIVATE
        ).getString(key, "");
    }
}
