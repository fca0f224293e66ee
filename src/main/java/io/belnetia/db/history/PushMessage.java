package io.belnetia.db.history;

/**
 * A push message stored for its notification (PushMessageDaoImpl, AppDatabase.getPushMessageDao; written and read by
 * ScheduledNotifier): title, text (summary), picture (cover), large icon (author), the link its
 * notification opens, the time it is due (createdAt) and whether it was shown (delivered).
 */
public class PushMessage {

    public int id;
    public String title;
    public String subtitle;
    public String author;
    public String cover;
    public String link;
    public String summary;
    public long createdAt;
    public long updatedAt;
    public long sortOrder;
    public boolean delivered;
    // Read only from a message as it arrives (ScheduledNotifier.parseMessage); not stored.
    public String action;
    public long delay;
}
