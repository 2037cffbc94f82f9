/*
 * Returns lastResult followed by pkg; a null argument appears as "null".
 */
package com.dallevex.security.hydeviceid;

public final class StringConcat {
    public static String concat(String lastResult, String pkg) {
        return lastResult + pkg;
    }
}
