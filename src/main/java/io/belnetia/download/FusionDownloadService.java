/*
 * Download service built on the library's default service. It supplies an OkHttp download source
 * and the app's download directory. It turns download summary events into a single status
 * notification. Each start command makes sure a 15-minute timer is running, and that timer asks
 * the main-process AppServiceApi to delete expired items. onDownloadServiceCreated sets up the
 * appService proxy and appName, which the timer and the notification read.
 */
package io.belnetia.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import cn.uc.android.library.easydownload.service.DefaultDownloadService;
import cn.uc.android.library.easyipc.EventPublisher;
import cn.uc.android.library.easyipc.ServiceClient;

import com.StringDecoder;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.R;
import io.belnetia.app.AppServiceApi;
import io.belnetia.app.MainProcessService;

import java.util.concurrent.TimeUnit;

public class FusionDownloadService extends DefaultDownloadService {

    /**
     * Extra key and value put on the intent sent by start.
     */
    private static final String EXTRA_KEY = StringDecoder.decode(new byte[]{}, "");
    private static final String EXTRA_VALUE = StringDecoder.decode(new byte[]{}, "");

    /**
     * One source instance, returned by every getDownloadSource call.
     */
    private cn.uc.library.easydownload.http.OkHttpDownloadSource downloadSource = new cn.uc.library.easydownload.http.OkHttpDownloadSource();
    private AppServiceApi appService;

    /**
     * Non-null while the interval timer runs. It stops repeated start commands from creating a
     * second timer.
     */
    private Disposable timerDisposable;
    private String appName;

    // The service is only started explicitly below Android O
    public static void start(Context context) {
        // On Android O and above the intent is built but never sent, so this method has no effect
        // there.
        Intent intent = new Intent(context, FusionDownloadService.class);
        intent.putExtra(EXTRA_KEY, EXTRA_VALUE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
        }
    }

    @Override
    protected void onDownloadServiceCreated() {
        // Proxy to the main process. onTimerTick calls through it.
        appService = new ServiceClient(this, MainProcessService.class).getService(AppServiceApi.class);
        // The listener receives every published event. onDownloadEvent keeps only the one it
        // handles.
        EventPublisher.getInstance().addListener((name, value) -> {
            onDownloadEvent(name, value);
        });
        appName = getResources().getString(R.string.app_name);
    }

    private void onDownloadEvent(String name, Object value) {
        // Matches the summary event and casts its value to DownloadSummary. Running and waiting
        // downloads count as active: for example, 2 running, 3 waiting and 4 finished out of 9
        // gives 5, 4 and 9.
        if (StringDecoder.decode(new byte[]{}, "").equals(name)) {
            cn.uc.android.library.easydownload.model.DownloadSummary info = (cn.uc.android.library.easydownload.model.DownloadSummary) value;
            showProgressNotification(info.runningCount + info.waitingCount, info.finishedCount, info.totalCount);
        }
    }

    // Starts a timer that notifies the main process every 15 minutes
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timerDisposable == null) {
            // An initial delay of 0 fires the first tick at once, then every 15 minutes on the io
            // scheduler. START_NOT_STICKY means the system does not recreate the service after
            // killing it.
            timerDisposable = Observable.interval(0L, 15L, TimeUnit.MINUTES).doOnNext(tick -> {
                onTimerTick(tick);
            }).subscribeOn(Schedulers.io()).subscribe();
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Disposing stops the interval, so no ticks arrive after the service is destroyed.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        super.onDestroy();
    }

    private void onTimerTick(Long tick) {
        appService.deleteExpiredItems();
    }

    public void showProgressNotification(int activeCount, int finishedCount, int totalCount) {
        Context applicationContext = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(StringDecoder.decode(new byte[]{}, ""));

        // Without a NotificationManager, no notification is shown.
        if(notificationManager == null){
            return;
        }

        String channelId = StringDecoder.decode(new byte[]{}, "");
        // Channels exist only from O onward. Creating a channel whose id already exists does not
        // reset the user's settings for it, so this can run on every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, StringDecoder.decode(new byte[]{}, ""),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            notificationChannel.setBypassDnd(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Tapping the notification starts MainProcessService with this extra. Request code 1 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
        Intent intent = new Intent(applicationContext, MainProcessService.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));

        TaskStackBuilder.create(applicationContext).addNextIntent(intent);
        PendingIntent service = PendingIntent.getService(applicationContext, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, channelId)
                .setSmallIcon(R.drawable.icon_small)
                .setContentTitle(appName)
                .setContentText(StringDecoder.decode(new byte[]{}, "") + activeCount
                        + StringDecoder.decode(new byte[]{}, "") + finishedCount
                        + StringDecoder.decode(new byte[]{}, "") + totalCount
                        + StringDecoder.decode(new byte[]{}, ""))
                .setContentIntent(service);
        // While anything is active the notification stays and cannot be swiped away. For example,
        // 0 active with 9 of 9 finished makes it dismissible and auto-cancelled on tap.
        if (activeCount > 0) {
            builder.setOngoing(true).setAutoCancel(false);
        } else {
            builder.setOngoing(false).setAutoCancel(true);
        }
        // The fixed id 1 makes each call replace the previous notification instead of adding a new
        // one.
        notificationManager.notify(1, builder.build());
    }

    @Override
    protected cn.uc.library.easydownload.source.DownloadSource getDownloadSource() {
        return downloadSource;
    }

    @Override
    protected java.io.File getDownloadDir() {
        // Downloads go to the app's shared storage directory.
        return io.belnetia.common.util.AppStorage.getDownloadDir();
    }
}
