/*
 * The delimiter follows each item: join("a;", "b", ";") gives "a;b;".
 */
package com.dallevex.security.hydeviceid;

public final class StringJoiner {
    public static String join(String lastResult, String pkg, String delimiter) {
        return lastResult + pkg + delimiter;
    }
}
