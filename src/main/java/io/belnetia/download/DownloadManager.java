/*
 * Process-wide singleton that connects over IPC to FusionDownloadService and hands out that
 * service's download API and event subscriptions. init must run before getDownloadService or
 * subscribe, because both read fields through the static instance. The history and AppService
 * proxies are fetched at construction but not exposed here.
 */
package io.belnetia.download;

import android.content.Context;

import cn.uc.android.library.easydownload.DownloadHistory;
import cn.uc.android.library.easydownload.DownloadService;
import cn.uc.android.library.easyipc.EventCallback;
import cn.uc.android.library.easyipc.ServiceClient;

import io.belnetia.settings.AppService;

public class DownloadManager {

    private static DownloadManager instance;

    private ServiceClient ipcClient;
    private DownloadService downloadService;
    private DownloadHistory historyService;
    private AppService appService;

    /**
     * Uses the application context so the singleton does not hold on to an Activity. Auto-start
     * and resume are switched on once, here, for the whole process.
     */
    private DownloadManager(Context context) {
        ipcClient = new ServiceClient(context.getApplicationContext(), FusionDownloadService.class, true);
        downloadService = ipcClient.getService(DownloadService.class);
        downloadService.setAutoStart(true);
        downloadService.setResumeEnabled(true);
        historyService = ipcClient.getService(DownloadHistory.class);
        appService = ipcClient.getService(AppService.class);
    }

    /**
     * Double-checked locking creates the instance once. Later calls are ignored, whatever context
     * they pass.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
    }

    public static DownloadService getDownloadService() {
        return instance.downloadService;
    }

    /**
     * Forwards to the IPC client. The caller keeps the returned Disposable and disposes it to stop
     * receiving callbacks.
     */
    public static <T> io.reactivex.disposables.Disposable subscribe(String eventName, EventCallback<T> callback) {
        return instance.ipcClient.subscribe(eventName, callback);
    }
}
