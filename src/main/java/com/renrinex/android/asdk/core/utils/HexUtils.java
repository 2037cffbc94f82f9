/*
 * Holds the lowercase hexadecimal digit table and a shared MessageDigest field, which is not
 * assigned here.
 */
package com.renrinex.android.asdk.core.utils;

import java.security.MessageDigest;

/**
 * 16 进制字符表及摘要对象。
 */
public final class HexUtils {
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    public static MessageDigest digest;
}
