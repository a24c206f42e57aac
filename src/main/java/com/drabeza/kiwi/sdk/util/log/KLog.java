package com.drabeza.kiwi.sdk.util.log;

import android.util.Log;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Kiwi's log. Messages take MessageFormat placeholders ({0}, {1}...); a Throwable given as the last
 * argument is logged with its stack trace.
 */
public final class KLog {

    private KLog() {
    }

    public static void d(Object source, String tag, String message, Object... args) {
        // The Throwable stays among the arguments, so it also fills a placeholder if the message
        // has one.
        Log.d(tag, format(source, message, args), throwable(args));
    }

    public static void i(Object source, String tag, String message, Object... args) {
        Log.i(tag, format(source, message, args), throwable(args));
    }

    public static void w(Object source, String tag, String message, Object... args) {
        Log.w(tag, format(source, message, args), throwable(args));
    }

    public static void e(Object source, String tag, String message, Object... args) {
        Log.e(tag, format(source, message, args), throwable(args));
    }

    /**
     * Never throws: a message MessageFormat can't read (such as one with slf4j-style "{}") is
     * logged as written, followed by its arguments.
     */
    private static String format(Object source, String message, Object... args) {
        String text;
        try {
            // Without arguments the message is kept verbatim. With them MessageFormat rules apply:
            // 1234 logs as "1,234" in English locales, and a single quote escapes, so "can't {0}"
            // comes out as "cant {0}".
            text = args == null || args.length == 0 ? message : MessageFormat.format(message, args);
        } catch (RuntimeException e) {
            text = message + " " + Arrays.toString(args);
        }
        // Static callers pass their Class, others themselves; null falls back to KLog. The result
        // reads like "com.example.Foo: text".
        Class<?> type = source instanceof Class ? (Class<?>) source : source == null ? KLog.class : source.getClass();
        return type.getName() + ": " + text;
    }

    private static Throwable throwable(Object... args) {
        // Only the last argument is checked; a Throwable anywhere else is just formatted into the
        // text.
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }
}
