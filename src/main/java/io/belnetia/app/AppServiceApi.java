/*
 * Declares app-wide services: deleting expired items, and reporting exceptions and events.
 */
package io.belnetia.app;

public interface AppServiceApi {

    void deleteExpiredItems();

    void reportException(Throwable exception, String message);

    void reportException(Throwable exception);

    void reportEvent(String category, String... params);
}
