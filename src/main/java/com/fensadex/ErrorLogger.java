/*
 * Forwards events and exceptions from anywhere in the app to one shared Tracker set by install,
 * and adds helpers that shape event parameters. The tracker field is volatile, and each method
 * reads it once into a local, so a concurrent install cannot swap it between the null check and
 * the call. Until install runs, every report does nothing.
 */
package com.fensadex;

import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

/**
 * Sends events and errors to the installed {@link Tracker}; without one they are dropped.
 */
public class ErrorLogger {
    /**
     * Created eagerly, so getInstance never returns null, even before install has been called.
     */
    private static final ErrorLogger INSTANCE = new ErrorLogger();

    private volatile Tracker tracker;

    public static void install(Tracker tracker) {
        INSTANCE.tracker = tracker;
    }

    public static ErrorLogger getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String category, String... params) {
        // Reads the field once, so the check and the call use the same tracker.
        Tracker t = tracker;
        if (t != null) {
            t.trackEvent(category, params);
        }
    }

    public void logException(Throwable throwable, String message) {
        Tracker t = tracker;
        if (t != null) {
            t.recordException(throwable, message);
        }
    }

    public void logException(Throwable throwable) {
        Tracker t = tracker;
        if (t != null) {
            t.recordException(throwable);
        }
    }

    /** Cuts text to at most maxLength characters; null stays null. */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // Example: ("abcdef", 3) gives "abc". Text already within the limit is returned unchanged.
        return text.substring(0, maxLength);
    }

    /** The short form of a URL for an event parameter: its host, else the URL cut to 100 characters. */
    public static String toLogKey(String url) {
        if (url == null) {
            return null;
        }
        // A string without a scheme and authority, such as "abc", has no host, so the whole string
        // is kept and cut to 100 characters.
        String host = Uri.parse(url).getHost();
        return truncate(host != null ? host : url, 100);
    }

    public static Bundle toBundle(Map<String, String> params) {
        Bundle bundle = new Bundle();
        // Each entry becomes a string extra under the same key, in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
