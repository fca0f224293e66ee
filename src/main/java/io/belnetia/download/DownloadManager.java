package io.belnetia.download;

import android.content.Context;

import cn.uc.android.library.easydownload.b_2;
import cn.uc.android.library.easydownload.c_2;
import cn.uc.android.library.easyipc.d;
import cn.uc.android.library.easyipc.e;

import io.belnetia.settings.AppService;

public class DownloadManager {

    private static DownloadManager instance;

    private e ipcClient;
    private b_2 downloadService;
    private c_2 historyService;
    private AppService appService;

    private DownloadManager(Context context) {
        ipcClient = new e(context.getApplicationContext(), FusionDownloadService.class, true);
        downloadService = ipcClient.a(b_2.class);
        downloadService.a(true);
        downloadService.b(true);
        historyService = ipcClient.a(c_2.class);
        appService = ipcClient.a(AppService.class);
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
    }

    public static b_2 getDownloadService() {
        return instance.downloadService;
    }

    public static <T> io.reactivex.disposables.Disposable subscribe(String eventName, d<T> callback) {
        return instance.ipcClient.a(eventName, callback);
    }
}
