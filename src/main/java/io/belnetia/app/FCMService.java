/*
 * Receives Firebase Cloud Messaging pushes, logs an analytics event for each non-null one,
 * converts it with ScheduledNotifier.parseMessage and schedules the result. A null message returns
 * before logging; a message that parses to null is logged and then dropped.
 */
package io.belnetia.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.common.util.ScheduledNotifier;
import io.belnetia.db.history.PushMessage;

public class FCMService extends FirebaseMessagingService {

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    if (message == null) return;
    AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""), new String[0]);
    PushMessage notification = ScheduledNotifier.parseMessage(message);
    if (notification == null) return;
    ScheduledNotifier.scheduleNotification(this, notification);
  }
}
