/*
 * Reads wall-clock time in epoch milliseconds, boxed as Long; now simply delegates.
 */
package com.drabeza.kiwi.sdk.util;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Milliseconds since the epoch.
     */
    public static Long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static Long now() {
        return getCurrentTime();
    }
}
