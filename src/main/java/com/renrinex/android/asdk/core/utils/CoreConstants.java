/*
 * Holds the flag constant DEFAULT_FLAG, whose value is zero.
 */
package com.renrinex.android.asdk.core.utils;

public final class CoreConstants {
    public static final int DEFAULT_FLAG = 0;

    static {
        new ThreadLocal<>();
    }
}
