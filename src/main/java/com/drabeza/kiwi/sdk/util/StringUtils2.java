package com.drabeza.kiwi.sdk.util;

/**
 * String helpers for the Avro mappers, whose string fields can't be null.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    /**
     * The value's string form, or "" for null.
     */
    public static String toNonNullString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Same as toNonNullString: asString(null) gives "", asString(5) gives "5".
     */
    public static String asString(Object value) {
        return toNonNullString(value);
    }
}
