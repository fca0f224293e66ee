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
    private b_2 settings;
    private c_2 historyService;
    private AppService appService;

    private DownloadManager(Context c) {
        ipcClient = new e(c.getApplicationContext(), FusionDownloadService.class, true);
        settings = ipcClient.a(b_2.class);
        settings.a(true);
        settings.b(true);
        historyService = ipcClient.a(c_2.class);
        appService = ipcClient.a(AppService.class);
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

    public static <T> io.reactivex.disposables.Disposable subscribe(String str, d<T> dVar) {
        return instance.ipcClient.a(str, dVar);
    }
}
