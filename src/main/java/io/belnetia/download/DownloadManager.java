package io.belnetia.download;

import android.content.Context;

import cn.uc.android.library.easydownload.b_2;
import cn.uc.android.library.easydownload.c_2;
import cn.uc.android.library.easyipc.EventCallback;
import cn.uc.android.library.easyipc.ServiceClient;

import io.belnetia.settings.AppService;

public class DownloadManager {

    private static DownloadManager instance;

    private ServiceClient ipcClient;
    private b_2 settings;
    private c_2 historyService;
    private AppService appService;

    private DownloadManager(Context c) {
        ipcClient = new ServiceClient(c.getApplicationContext(), FusionDownloadService.class, true);
        settings = ipcClient.getService(b_2.class);
        settings.a(true);
        settings.b(true);
        historyService = ipcClient.getService(c_2.class);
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

    public static b_2 getSettings() {
        return instance.settings;
    }

    public static <T> io.reactivex.disposables.Disposable subscribe(String str, EventCallback<T> dVar) {
        return instance.ipcClient.subscribe(str, dVar);
    }
}
