/*
 * Turns push data messages into stored PushMessage records and shows them as notifications at
 * their due time. parseMessage builds the record. scheduleNotification then either stores it and
 * books a SmartScheduler job, or shows it at once while it is inside its time-to-live window.
 * processPending re-books jobs for entries still waiting. Each path checks or sets the delivered
 * flag in the database so a message is not shown twice. showNotification blocks while images load,
 * so callers must not run it on the main thread.
 */
package io.belnetia.common.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.fensadex.ErrorLogger;
import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.R;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.app.MainActivity;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.PushMessageDao;
import io.belnetia.db.history.PushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ScheduledNotifier {
    public static final String idKey = com.a_2.a(new byte[]{}, "");
    public static final String titleKey = com.a_2.a(new byte[]{}, "");
    public static final String bodyKey = com.a_2.a(new byte[]{}, "");
    public static final String actionKey = com.a_2.a(new byte[]{}, "");
    public static final String imageKey = com.a_2.a(new byte[]{}, "");
    public static final String largeImageKey = com.a_2.a(new byte[]{}, "");
    public static final String delayKey = com.a_2.a(new byte[]{}, "");
    private static final String logTag = com.a_2.a(new byte[]{}, "");

    /**
     * Ids start at 1 in each process and serve as both the notification id and the PendingIntent
     * request code.
     */
    private static final AtomicInteger notificationIdCounter = new AtomicInteger(0);

    /**
     * Every entry that is due at this moment is shown and marked delivered, and they are written
     * back in one batch; the write is skipped when nothing was due.
     */
    private static void showDueNotifications(PushMessageDao taskDao, Context context) {
        List<PushMessage> dueTasks = taskDao.queryDue(System.currentTimeMillis());
        List<PushMessage> deliveredTasks = new ArrayList<>();
        for (PushMessage task : dueTasks) {
            showNotification(context, task);
            task.delivered = true;
            deliveredTasks.add(task);
        }
        if (!deliveredTasks.isEmpty()) taskDao.updateAll(deliveredTasks);
    }

    public static void processPending(Context context) {
        PushMessageDao taskDao = AppDatabase.getInstance(context).getPushMessageDao();
        List<PushMessage> waitingTasks = taskDao.queryWaiting(System.currentTimeMillis());
        Log.i(logTag, com.a_2.a(new byte[]{}, "") + waitingTasks.size());
        for (PushMessage task : waitingTasks) {
            handleEntry(context, taskDao, task);
        }
    }

    private static void handleEntry(Context context, PushMessageDao taskDao, PushMessage task) {
        scheduleDelivery(context, task, taskDao);
        showDueNotifications(taskDao, context);
    }

    public static void scheduleNotification(Context context, PushMessage newTask) {
        PushMessageDao taskDao = AppDatabase.getInstance(context).getPushMessageDao();
        PushMessage existingTask = taskDao.findById(newTask.id);

        // An entry already marked delivered is never shown again, even if the push arrives twice.
        if (existingTask != null && existingTask.delivered) {
            // Already delivered; show any other notifications that are due
            showDueNotifications(taskDao, context);
            return;
        }

        // A future due time stores the entry and books a job for it.
        if (newTask.dueTime > System.currentTimeMillis()) {
            taskDao.insert(newTask);
            scheduleDelivery(context, newTask, taskDao);
            showDueNotifications(taskDao, context);
        } else if (newTask.dueTime + newTask.ttl >= System.currentTimeMillis()) {
            showNotification(context, newTask);

            if (existingTask == null) {
                // Not found, so we're going to save it to db
                newTask.delivered = true;
                taskDao.insert(newTask);
            } else if (!existingTask.delivered) {
                existingTask.delivered = true;
                taskDao.update(existingTask);
            }
        }
    }

    /**
     * Any job with the same id is removed first, so rescheduling replaces the old job instead of
     * adding a second one.
     */
    private static void scheduleDelivery(Context context, PushMessage task, PushMessageDao taskDao) {
        io.hypertrack.smart_scheduler.SmartScheduler.JobScheduledCallback schedulerTask = (callbackContext, schedulerJob) ->
                deliverScheduled(taskDao, task, context, callbackContext, schedulerJob);
        io.hypertrack.smart_scheduler.SmartScheduler scheduler = io.hypertrack.smart_scheduler.SmartScheduler.getInstance(context);
        scheduler.removeJob(task.id);
        // The interval is the time left until dueTime, measured when the job is built.
        scheduler.addJob(new io.hypertrack.smart_scheduler.Job.Builder(task.id, schedulerTask, 0, com.a_2.a(new byte[]{}, ""))
            .setRequiredNetworkType(2)
            .setRequiresCharging(false)
            .setIntervalMillis(task.dueTime - System.currentTimeMillis())
            .build());
    }

    private static void deliverScheduled(PushMessageDao taskDao, PushMessage task, Context context, Context callbackContext,
            io.hypertrack.smart_scheduler.Job schedulerJob) {
        // Delivery runs on the io scheduler because it reads the database and blocks on image
        // loads.
        Completable
                .fromAction(() -> deliverIfUnsent(taskDao, task, context))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private static void deliverIfUnsent(PushMessageDao taskDao, PushMessage task, Context context) {
        // The row is read again because the entry may have been delivered since the job was
        // booked.
        PushMessage existingTask = taskDao.findById(task.id);
        if (existingTask == null || !existingTask.delivered) {
            showNotification(context, task);
            task.delivered = true;
            taskDao.update(task);
        }
    }

    private static void showNotification(Context context, PushMessage task) {
        NotificationManager notificationManager = getNotificationManager(context);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, com.a_2.a(new byte[]{}, ""))
                    .setSmallIcon(R.drawable.icon_small)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(task.title)
                    .setContentText(task.summary)
                    .setSound(soundUri)
                    .setAutoCancel(true);

        NotificationCompat.BigPictureStyle bigStyle = null;
        // The big-picture style is used only when the cover image loads.
        Bitmap bigPicture = loadBitmap(context, task.cover);
        if (bigPicture != null) {
            bigStyle = new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(task.title)
                    .setSummaryText(task.summary);
            bigStyle.bigPicture(bigPicture);
        }

        Bitmap largeImage = loadBitmap(context, task.largeIcon);
        if (largeImage != null) {
            // With a big picture, the large icon goes into that style; otherwise it is set on the
            // builder.
            if (bigStyle != null) {
                bigStyle.bigLargeIcon(largeImage);
            } else {
                notificationBuilder.setLargeIcon(largeImage);
            }
        }

        if (bigStyle != null) {
            AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""));
            notificationBuilder.setStyle(bigStyle);
        } else {
            AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""));
        }

        Intent actionIntent = new Intent(context, MainActivity.class);
        Bundle payloadExtras = new Bundle();
        payloadExtras.putString(
                com.a_2.a(new byte[]{}, ""),
                task.link
        );
        actionIntent.putExtra(com.a_2.a(new byte[]{}, ""), payloadExtras);

        // A distinct request code per notification matters: PendingIntents whose intents differ
        // only in extras would otherwise be the same object and carry the first link.
        int notificationId = nextNotificationId();

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                actionIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        notificationBuilder.setContentIntent(pendingIntent);

        notificationManager.notify(notificationId, notificationBuilder.build());
        AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""));

    }

    private static int nextNotificationId() {
        return notificationIdCounter.incrementAndGet();
    }

    public static PushMessage parseMessage(RemoteMessage remoteMessage) {
        final Map<String, String> payload = remoteMessage.getData();

        // Scheduled time arrives in seconds
        long delay = 0;
        // A missing or unparsable value leaves delay at 0. Seconds become milliseconds, so "5"
        // gives 5000.
        if (payload != null) {
            String delayValue = payload.get(delayKey);
            if (delayValue != null) {
                try {
                    delay = Long.parseLong(delayValue) * 1000;
                } catch (Exception ignored) {
                }
            }
        }

        try {
            PushMessage task = new PushMessage();
            // A missing id makes parseInt throw, so the method returns null; a null payload also
            // throws here and returns null.
            task.id = Integer.parseInt(payload.get(idKey));
            task.action = payload.get(actionKey);
            task.title = payload.get(titleKey);
            task.summary = payload.get(bodyKey);
            task.cover = payload.get(imageKey);
            task.largeIcon = payload.get(largeImageKey);
            task.link = payload.get(com.a_2.a(new byte[]{}, ""));
            // The TTL arrives in seconds; multiplying by 1000L does it in long arithmetic,
            // avoiding int overflow.
            task.ttl = remoteMessage.getTtl() * 1000L;
            // The parsed value is stored as the absolute due time, not added to the current time.
            task.dueTime = delay;

            return task;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.getInstance().logException(e, com.a_2.a(new byte[]{}, ""));
            return null;
        }
    }

    private static Bitmap loadBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path)) return null;
        try {
            // submit().get() blocks until the image is loaded.
            return Glide.with(context).asBitmap().load(path).submit().get();
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e, path);
            // A failed load is logged and yields null, so the notification falls back to text
            // only.
            return null;
        }
    }

    private static NotificationManager getNotificationManager(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                com.a_2.a(new byte[]{}, ""));

        // On API 26 and above a channel is required; it is created on every call, and creating a
        // channel that already exists keeps its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel(
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            androidChannel.setDescription(com.a_2.a(new byte[]{}, ""));
            notificationManager.createNotificationChannel(androidChannel);
        }

        return notificationManager;
    }
}
