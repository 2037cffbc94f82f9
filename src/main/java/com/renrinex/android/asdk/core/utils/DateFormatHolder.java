/*
 * Gives each thread its own SimpleDateFormat, because that class is not thread-safe to share; the
 * pattern prints local time down to milliseconds.
 */
package com.renrinex.android.asdk.core.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class DateFormatHolder {
    public static ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {

        @Override
        public final DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        }

    };
}
