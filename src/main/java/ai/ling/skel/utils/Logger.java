package ai.ling.skel.utils;

import android.util.Log;

/**
 * Static logger. A message holding %-placeholders is formatted with the arguments; otherwise the
 * first argument is the tag's message (error(tag, msg)) and the rest are appended.
 */
public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void d(Object msg, Object... args) {
        Log.d(TAG, text(msg, args));
    }

    public static void debug(Object msg, Object... args) {
        Log.d(TAG, text(msg, args));
    }

    public static void info(Object msg, Object... args) {
        Log.i(TAG, text(msg, args));
    }

    public static void log(Object msg, Object... args) {
        Log.v(TAG, text(msg, args));
    }

    public static void error(Object msg, Object... args) {
        Log.e(TAG, text(msg, args));
    }

    public static void logError(Object msg, Object... args) {
        Log.e(TAG, text(msg, args));
    }

    private static String text(Object msg, Object... args) {
        String head = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        if (args == null || args.length == 0) return head;
        if (head.contains("%")) {
            try {
                return String.format(head, args);
            } catch (RuntimeException ignored) {
                // not a format: fall through and append the arguments
            }
        }
        StringBuilder builder = new StringBuilder(head);
        for (Object arg : args) {
            builder.append(' ').append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : arg);
        }
        return builder.toString();
    }
}
