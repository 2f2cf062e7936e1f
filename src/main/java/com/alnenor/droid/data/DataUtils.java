/*
 * String tests that treat null like the empty string, so callers need no separate null check; a
 * string of spaces counts as not empty.
 */
package com.alnenor.droid.data;

public final class DataUtils {

    private DataUtils() {
    }

    /** True for null and for the empty string. */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /** The same test as isNotEmpty. */
    public static boolean notEmpty(String value) {
        return isNotEmpty(value);
    }
}
