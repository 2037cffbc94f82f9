package com.iap.common.floating;

/**
 * State of the floating module: 1 while the manager is bound to an activity, 0 after release.
 */
public final class FloatingConfig {
    public static int state;
}
