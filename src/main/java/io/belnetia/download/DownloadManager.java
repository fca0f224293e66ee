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
    private DownloadService settings;
    private DownloadHistory historyService;
    private AppService appService;

    private DownloadManager(Context c) {
        ipcClient = new ServiceClient(c.getApplicationContext(), FusionDownloadService.class, true);
        settings = ipcClient.getService(DownloadService.class);
        settings.setAutoStart(true);
        settings.setResumeEnabled(true);
        historyService = ipcClient.getService(DownloadHistory.class);
        appService = ipcClient.getService(AppService.class);
    }

    public static void init(Context c) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(c);
                }
            }
        }
    }

    public static DownloadService getSettings() {
        return instance.settings;
    }

    public static <T> io.reactivex.disposables.Disposable subscribe(String str, EventCallback<T> dVar) {
        return instance.ipcClient.subscribe(str, dVar);
    }
}
