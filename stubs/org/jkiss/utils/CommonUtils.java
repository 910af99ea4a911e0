// Stand-in for the host application's class: value conversions.
package org.jkiss.utils;

/**
 * Conversions of loosely typed configuration values.
 */
public class CommonUtils {

    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static boolean toBoolean(Object value) {
        return Boolean.parseBoolean(toString(value));
    }

    /**
     * Numbers from a JSON file arrive as doubles, so any Number is narrowed.
     */
    public static int toInt(Object value) {
        // Throws on null or text; the real one returns 0.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(toString(value));
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
