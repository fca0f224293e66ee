/*
 * Implements PushMessageDao over a RoomDatabase, storing each PushMessage as eleven values: the
 * id, six nullable strings, three longs and a delivered flag kept as 0 or 1. Inserts, deletes and
 * updates go through prepared-statement adapters, each inside its own transaction, so a failure
 * rolls back the whole call. findById, queryDue and queryWaiting query on the caller's thread and
 * release their pooled statement at once. queryExpired instead defers its query to subscription
 * through a Maybe. Every read copies rows column by column, turning the stored integer back into a
 * boolean.
 */
package io.belnetia.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.StringDecoder;

import io.belnetia.db.history.PushMessage;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A DAO for the {@link PushMessage} entity.
 */
public final class PushMessageDaoImpl implements PushMessageDao {

    /**
     * The database that every adapter and query runs against; all transactions begin and end on
     * it.
     */
    private final androidx.room.RoomDatabase __db;

    private final androidx.room.EntityInsertionAdapter<PushMessage> __insertionAdapterOfPushMessage;

    private final androidx.room.EntityDeletionOrUpdateAdapter<PushMessage> __deletionAdapterOfPushMessage;

    /**
     * Used by both update and updateAll; its bind fills twelve parameters rather than eleven.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<PushMessage> __updateAdapterOfPushMessage;

    /**
     * Builds the three write adapters once; every insert, delete and update call on this instance
     * reuses them.
     */
    public PushMessageDaoImpl(androidx.room.RoomDatabase __db) {
        this.__db = __db;
        // Binds parameters 1 to 11 in column order. First comes the id, then title, subtitle,
        // largeIcon, cover, link and summary, each as NULL when the field is null, then dueTime,
        // updatedAt, sortOrder and the delivered flag.
        this.__insertionAdapterOfPushMessage = new androidx.room.EntityInsertionAdapter<PushMessage>(__db) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final PushMessage entity) {
                statement.bindLong(1, entity.id);
                if (entity.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.title);
                }
                if (entity.subtitle == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.subtitle);
                }
                if (entity.largeIcon == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.largeIcon);
                }
                if (entity.cover == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.cover);
                }
                if (entity.link == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.link);
                }
                if (entity.summary == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.summary);
                }
                // The three long fields are primitives, so they are always bound as values and
                // never as NULL.
                statement.bindLong(8, entity.dueTime);
                statement.bindLong(9, entity.updatedAt);
                statement.bindLong(10, entity.sortOrder);
                // SQLite has no boolean type, so delivered is stored as an integer: true binds 1
                // and false binds 0.
                final int _tmp = entity.delivered ? 1 : 0;
                statement.bindLong(11, _tmp);
            }
        };
        // Deletion needs only the key, so bind sets parameter 1 to the id and ignores the rest.
        this.__deletionAdapterOfPushMessage = new androidx.room.EntityDeletionOrUpdateAdapter<PushMessage>(__db) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final PushMessage entity) {
                statement.bindLong(1, entity.id);
            }
        };
        // Binds the same eleven values as the insert adapter, in the same order, then repeats the
        // id as parameter 12. The update SQL must therefore carry twelve placeholders, with the
        // key last.
        this.__updateAdapterOfPushMessage = new androidx.room.EntityDeletionOrUpdateAdapter<PushMessage>(__db) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final PushMessage entity) {
                statement.bindLong(1, entity.id);
                if (entity.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.title);
                }
                if (entity.subtitle == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.subtitle);
                }
                if (entity.largeIcon == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.largeIcon);
                }
                if (entity.cover == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.cover);
                }
                if (entity.link == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.link);
                }
                if (entity.summary == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.summary);
                }
                statement.bindLong(8, entity.dueTime);
                statement.bindLong(9, entity.updatedAt);
                statement.bindLong(10, entity.sortOrder);
                // Same 1 or 0 mapping as on insert, so an update never stores any other value for
                // the flag.
                final int _tmp = entity.delivered ? 1 : 0;
                statement.bindLong(11, _tmp);
                // WHERE clause key
                statement.bindLong(12, entity.id);
            }
        };
    }

    @Override
    public void insert(final PushMessage item) {
        // The transaction covers one insert; endTransaction in finally commits only if
        // setTransactionSuccessful ran, so an exception from the adapter rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPushMessage.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll(final List<PushMessage> items) {
        __db.beginTransaction();
        try {
            // Each entity is deleted by its own run of the statement, all in one transaction, so a
            // failure midway restores every row already deleted in this call.
            __deletionAdapterOfPushMessage.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateAll(final List<PushMessage> items) {
        __db.beginTransaction();
        try {
            // Updates every entity in one transaction: a failure on any item undoes the earlier
            // ones, and an empty list runs no statement.
            __updateAdapterOfPushMessage.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final PushMessage item) {
        __db.beginTransaction();
        try {
            // handle runs the update for just this entity; like the other writes, it commits only
            // if no exception escapes.
            __updateAdapterOfPushMessage.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public PushMessage findById(final int id) {
        // Runs synchronously on the calling thread and blocks it until the cursor has been read.
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        // acquire takes the argument count, here 1, which must equal the number of placeholders in
        // the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            // All eleven lookups run before any row is read, so an absent column throws even when
            // no row matches.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{95, 84, 71, 70, 7, 85, 87, 120, 80}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfLargeIcon = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfDueTime = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSortOrder = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfDelivered = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final PushMessage _result;
            // Only the first row is read; with no match the method returns null rather than
            // throwing, so callers must check for it.
            if (_cursor.moveToFirst()) {
                // A new PushMessage is created only when a row exists; SQL NULL strings come back
                // as null fields.
                _result = new PushMessage();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.title = _cursor.getString(_cursorIndexOfTitle);
                _result.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
                _result.largeIcon = _cursor.getString(_cursorIndexOfLargeIcon);
                _result.cover = _cursor.getString(_cursorIndexOfCover);
                _result.link = _cursor.getString(_cursorIndexOfLink);
                _result.summary = _cursor.getString(_cursorIndexOfSummary);
                _result.dueTime = _cursor.getLong(_cursorIndexOfDueTime);
                _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _result.sortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDelivered);
                // Any nonzero integer reads as true, so a stored 1 gives true and 0 gives false.
                _result.delivered = _tmp != 0;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The statement is used once here, so the cursor and the pooled statement are both
            // released in finally, even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Maybe<List<PushMessage>> queryExpired(final long now) {
        // Arguments are bound now, but the query runs only when the returned Maybe is subscribed,
        // and again on every new subscription.
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, now);
        // The callable always returns a list, possibly empty, so the Maybe emits a value rather
        // than completing empty unless the query fails.
        return Maybe.fromCallable(new Callable<List<PushMessage>>() {
            @Override
            public List<PushMessage> call() {
                // The query runs on whatever scheduler the Maybe is subscribed on; the callable
                // itself picks no thread.
                final Cursor cursor = __db.query(_statement);
                try {
                    final int cursorIndexOfId = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int cursorIndexOfTitle = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int cursorIndexOfSubtitle = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int cursorIndexOfLargeIcon = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int cursorIndexOfCover = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int cursorIndexOfLink = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int cursorIndexOfSummary = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int cursorIndexOfDueTime = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int cursorIndexOfUpdatedAt = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int cursorIndexOfSortOrder = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int cursorIndexOfDelivered = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    // The cursor count presizes the list; with no rows, the result is an empty
                    // list.
                    final List<PushMessage> _result = new ArrayList<PushMessage>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final PushMessage _item;
                        _item = new PushMessage();
                        _item.id = cursor.getInt(cursorIndexOfId);
                        _item.title = cursor.getString(cursorIndexOfTitle);
                        _item.subtitle = cursor.getString(cursorIndexOfSubtitle);
                        _item.largeIcon = cursor.getString(cursorIndexOfLargeIcon);
                        _item.cover = cursor.getString(cursorIndexOfCover);
                        _item.link = cursor.getString(cursorIndexOfLink);
                        _item.summary = cursor.getString(cursorIndexOfSummary);
                        _item.dueTime = cursor.getLong(cursorIndexOfDueTime);
                        _item.updatedAt = cursor.getLong(cursorIndexOfUpdatedAt);
                        _item.sortOrder = cursor.getLong(cursorIndexOfSortOrder);
                        final int _tmp;
                        _tmp = cursor.getInt(cursorIndexOfDelivered);
                        // Same integer-to-boolean conversion as findById, giving true for any
                        // nonzero value.
                        _item.delivered = _tmp != 0;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement must survive for later
                    // subscriptions.
                    cursor.close();
                }
            }

            // The query is reused on every call, so it is released only when the callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<PushMessage> queryDue(final long startTime) {
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        // acquire with a count of 1 matches the single startTime placeholder; the statement comes
        // from Room's pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, startTime);
        // The query executes here, not lazily, so the caller's thread waits for it.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfLargeIcon = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfDueTime = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSortOrder = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfDelivered = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            // Rows map to fresh PushMessage objects field by field, in the same order as the other
            // reads.
            final List<PushMessage> _result = new ArrayList<PushMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PushMessage _item;
                _item = new PushMessage();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
                _item.largeIcon = _cursor.getString(_cursorIndexOfLargeIcon);
                _item.cover = _cursor.getString(_cursorIndexOfCover);
                _item.link = _cursor.getString(_cursorIndexOfLink);
                _item.summary = _cursor.getString(_cursorIndexOfSummary);
                _item.dueTime = _cursor.getLong(_cursorIndexOfDueTime);
                _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.sortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDelivered);
                _item.delivered = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both are released in finally, so the pool gets the statement back even if a column
            // lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PushMessage> queryWaiting(long startTime) {
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, startTime);
        // As in queryDue, the query runs immediately on the calling thread.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfLargeIcon = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfDueTime = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSortOrder = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfDelivered = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final List<PushMessage> _result = new ArrayList<PushMessage>(_cursor.getCount());
            // Rows become PushMessage objects field by field, with delivered restored from its
            // integer.
            while (_cursor.moveToNext()) {
                final PushMessage _item;
                _item = new PushMessage();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
                _item.largeIcon = _cursor.getString(_cursorIndexOfLargeIcon);
                _item.cover = _cursor.getString(_cursorIndexOfCover);
                _item.link = _cursor.getString(_cursorIndexOfLink);
                _item.summary = _cursor.getString(_cursorIndexOfSummary);
                _item.dueTime = _cursor.getLong(_cursorIndexOfDueTime);
                _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.sortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDelivered);
                _item.delivered = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement is not reused after this call, so it goes back to the pool
            // immediately.
            _statement.release();
        }
    }
}
