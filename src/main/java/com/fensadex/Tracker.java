/*
 * Receives what ErrorLogger forwards: exceptions, with or without a message, and events.
 */
package com.fensadex;

/**
 * The analytics and crash report service behind {@link ErrorLogger}.
 */
public interface Tracker {
    void recordException(Throwable throwable, String message);

    void recordException(Throwable throwable);

    /** Records an event with alternating key/value parameters. */
    void trackEvent(String category, String... params);
}
