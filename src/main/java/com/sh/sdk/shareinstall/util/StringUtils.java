/*
 * Null-safe string equality: two nulls are equal, and null never equals a non-null string.
 */
package com.sh.sdk.shareinstall.util;

public class StringUtils {

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
