/*
 * Picks the default locale for display: on API 26 (O) and later it uses the DISPLAY category, and
 * on older versions the single default locale.
 */
package com.renrinex.android.asdk.core.manager;

import android.os.Build;

import java.util.Locale;

public final class DisplayLocale {

    public static Locale getDisplayLocale() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? Locale.getDefault(Locale.Category.DISPLAY)
                : Locale.getDefault();
    }
}
