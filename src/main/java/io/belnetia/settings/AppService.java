/*
 * Interface with no methods, requested as a service from the IPC client in DownloadManager.
 */
package io.belnetia.settings;

public interface AppService {
}
