package cn.uc.android.library.easylog;

import android.util.Log;

/**
 * Stand-in for the easylog library's Logger: debug and info messages, formatted with their arguments,
 * to Logcat.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String message, Object... args) {
        Log.d(EasyLog.TAG, EasyLog.format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(EasyLog.TAG, EasyLog.format(message, args));
    }
}
