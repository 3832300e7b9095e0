/*
 * Encodes values as strings: "notSet" for undecided, "null" and "empty" for a missing or blank
 * lookup, and "true"/"false" for booleans. isSet rejects only "notSet", while hasValue also
 * rejects "null" and "empty", so a failed lookup counts as reported but unusable.
 */
package com.dramerio.genericthemelibrary.gdpr;

public class GdprUtils {
    public static boolean isTrue(String str) {
        return "true".equals(str);
    }

    public static boolean isSet(String str) {
        return (!"notSet".equals(str));
    }

    public static boolean hasValue(String str) {
        if("notSet".equals(str)){
            return false;
        }

        if("null".equals(str)){
            return false;
        }

        if("empty".equals(str)){
            return false;
        }

        return true;
    }

    public static String normalize(String value) {
        return (value == null) ? "null" : (value.length() == 0) ? "empty" : value;
    }

    public static String formatLong(Long value) {
        return Long.toString(value.longValue());
    }
    public static String formatInt(int value) {
        return Integer.toString(value);
    }

    public static String formatBool(boolean value) {
        return value ? "true" : "false";
    }
}
