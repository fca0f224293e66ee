package io.belnetia.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.l;

import cn.uc.android.library.easydownload.service.DefaultDownloadService;
import cn.uc.android.library.easyipc.e;
import cn.uc.android.library.easyipc.g;

import com.StringDecoder;

import io.c.b.c;
import io.c.d.f;
import io.c.m;
import io.belnetia.R;
import io.belnetia.app.AppServiceApi;
import io.belnetia.app.MainProcessService;

import java.util.concurrent.TimeUnit;

public class FusionDownloadService extends DefaultDownloadService {

    private static final String EXTRA_KEY = StringDecoder.decode(new byte[]{}, "");
    private static final String EXTRA_VALUE = StringDecoder.decode(new byte[]{}, "");

    private io.b.a.a_2 progressSource = new io.b.a.a_2();
    private AppServiceApi appService;

    private c timerDisposable;
    private String appName;

    // The service is only started explicitly below Android O
    public static void start(Context c) {
        Intent i = new Intent(c, FusionDownloadService.class);
        i.putExtra(EXTRA_KEY, EXTRA_VALUE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            c.startService(i);
        }
    }

    @Override
    protected void b() {
        appService = new e(this, MainProcessService.class).a(AppServiceApi.class);
        g.a().a((name, value) -> {
            onDownloadEvent(name, value);
        });
        appName = getResources().getString(R.string.app_name);
    }

    private void onDownloadEvent(String str, Object obj) {
        if (StringDecoder.decode(new byte[]{}, "").equals(str)) {
            cn.uc.android.library.easydownload.c.a_2 info = (cn.uc.android.library.easydownload.c.a_2) obj;
            showProgressNotification(info.a + info.b, info.c, info.d);
        }
    }

    // Starts a timer that notifies the main process every 15 minutes
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timerDisposable == null) {
            timerDisposable = m.a(0L, 15L, TimeUnit.MINUTES).a((f<Long>) tick -> {
                onTimerTick(tick);
            }).b(io.c.h.a_2.b()).d();
        }
        return Service.START_NOT_STICKY;
    }

    private void onTimerTick(Long tick) {
        appService.refresh();
    }

    public void showProgressNotification(int i, int i2, int i3) {
        Context applicationContext = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(StringDecoder.decode(new byte[]{}, ""));

        if(notificationManager == null){
            return;
        }

        String channelId = StringDecoder.decode(new byte[]{}, "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, StringDecoder.decode(new byte[]{}, ""),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            notificationChannel.setBypassDnd(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(applicationContext, MainProcessService.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));

        l.a(applicationContext).a(intent);
        PendingIntent service = PendingIntent.getService(applicationContext, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        androidx.core.app.g.d builder = new androidx.core.app.g.d(applicationContext, channelId)
                .a(R.drawable.icon_small)
                .a((CharSequence) appName)
                .b(StringDecoder.decode(new byte[]{}, "") + i
                        + StringDecoder.decode(new byte[]{}, "") + i2
                        + StringDecoder.decode(new byte[]{}, "") + i3
                        + StringDecoder.decode(new byte[]{}, ""))
                .a(service);
        if (i > 0) {
            builder.a(true).c(false);
        } else {
            builder.a(false).c(true);
        }
        notificationManager.notify(1, builder.b());
    }

    @Override
    protected cn.uc.library.easydownload.a_2.d d() {
        return progressSource;
    }
}
