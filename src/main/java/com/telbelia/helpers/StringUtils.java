/*
 * Null-safe blank checks for strings.
 */
package com.telbelia.helpers;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String value) {
        // trim drops surrounding whitespace, so null, "" and "  " all count as blank.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }
}
