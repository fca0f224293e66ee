package cn.uc.android.library.easylog;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Stand-in for the easylog library's EasyLog: writes a message, formatted with its arguments, to Logcat.
 */
public final class EasyLog {

    static final String TAG = "EasyLog";

    private EasyLog() {
    }

    public static void log(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(message);
        }
        try {
            String text = String.format(String.valueOf(message), args);
            if (!text.equals(message)) {
                return text;
            }
        } catch (IllegalFormatException ignored) {
            // not a format string: the arguments are appended below
        }
        StringBuilder sb = new StringBuilder(String.valueOf(message));
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        return sb.toString();
    }
}
