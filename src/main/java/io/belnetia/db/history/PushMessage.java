/*
 * Plain data holder with no constructor logic. Every field starts at its Java default (null, 0 or
 * false) until a caller fills it in, so a new message has delivered false and dueTime 0.
 */
package io.belnetia.db.history;

/**
 * A push message stored for its notification (PushMessageDaoImpl, AppDatabase.getPushMessageDao; written and read by
 * ScheduledNotifier): title, text (summary), picture (cover), large icon (largeIcon), the link its
 * notification opens, the time it is due (dueTime) and whether it was shown (delivered).
 */
public class PushMessage {

    public int id;
    public String title;
    public String subtitle;
    public String largeIcon;
    public String cover;
    public String link;
    public String summary;
    public long dueTime;
    public long updatedAt;
    public long sortOrder;
    public boolean delivered;
    // Read only from a message as it arrives (ScheduledNotifier.parseMessage); not stored.
    public String action;
    public long ttl;
}
