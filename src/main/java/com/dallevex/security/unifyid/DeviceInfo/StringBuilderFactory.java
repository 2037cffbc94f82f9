/*
 * Creates a StringBuilder already holding the given string.
 */
package com.dallevex.security.unifyid.DeviceInfo;

public final class StringBuilderFactory {
    public static StringBuilder newStringBuilder(String s) {
        return new StringBuilder().append(s);
    }
}
