/*
 * Implements BookmarkDao over a RoomDatabase. Writes go through prepared-statement adapters, and
 * reads use pooled RoomSQLiteQuery objects. Each write binds entity fields to positional
 * parameters inside a transaction, so an exception from an adapter leaves nothing committed. Reads
 * map each cursor row into a BookmarkEntity, turning the stored blob back into a Bitmap through
 * the same BitmapConverter that turns thumbnails into bytes on insert. getAll returns a Flowable
 * that reruns its query whenever RxRoom reports a change to the watched table, while search runs
 * its query once per subscription.
 */
package io.belnetia.db;

import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.StringDecoder;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.belnetia.db.history.BitmapConverter;
import io.belnetia.db.history.BookmarkEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDaoImpl implements BookmarkDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<BookmarkEntity> __insertionAdapterOfBookmarkEntity;

    private final EntityDeletionOrUpdateAdapter<BookmarkEntity> __deletionAdapterOfBookmarkEntity;

    // One converter instance serves the insert adapter's bind and the row mapping in both reads.
    private final BitmapConverter __bitmapConverter = new BitmapConverter();

    public BookmarkDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binds id, title, url and thumbnail bytes to parameters 1 to 4 in that order, which the
        // insert SQL's placeholders must follow. A null string, or a null result from the
        // converter, is bound as SQL NULL instead of calling bindString or bindBlob.
        this.__insertionAdapterOfBookmarkEntity = new EntityInsertionAdapter<BookmarkEntity>(__db) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BookmarkEntity value) {
                statement.bindLong(1, value.id);
                if (value.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.title);
                }
                if (value.url == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.url);
                }
                final byte[] _tmp = __bitmapConverter.toBytes(value.thumbnail);
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindBlob(4, _tmp);
                }
            }
        };
        // Deletion needs only the key, so bind puts the id in parameter 1 and ignores every other
        // field.
        this.__deletionAdapterOfBookmarkEntity = new EntityDeletionOrUpdateAdapter<BookmarkEntity>(__db) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BookmarkEntity value) {
                statement.bindLong(1, value.id);
            }

        };
    }

    @Override
    public void insert(BookmarkEntity bookmark) {
        // endTransaction in finally commits only if setTransactionSuccessful was reached, so an
        // exception from the adapter rolls the insert back.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfBookmarkEntity.insert(bookmark);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<BookmarkEntity> bookmarks) {
        this.__db.beginTransaction();
        try {
            // handleMultiple binds and runs the delete once per entity inside this one
            // transaction, so either every listed row goes or none do; an empty list runs no
            // statement.
            this.__deletionAdapterOfBookmarkEntity.handleMultiple(bookmarks);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Flowable<List<BookmarkEntity>> getAll() {
        StringDecoder.decode(new byte[]{}, "");
        // The query takes no arguments, so it is acquired with a count of zero and can be reused
        // unchanged on every rerun.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(StringDecoder.decode(new byte[]{}, ""), 0);
        // RxRoom reruns call each time the named table is invalidated, so subscribers receive a
        // fresh full list after every write to it.
        return RxRoom.createFlowable(__db, new String[]{StringDecoder.decode(new byte[]{}, "")}, new Callable<List<BookmarkEntity>>() {
            @Override
            public List<BookmarkEntity> call() {
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column indices are looked up once per run; getColumnIndexOrThrow throws if a
                    // column is absent, which fails the stream instead of returning a partial
                    // list.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final List<BookmarkEntity> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        final byte[] _tmpThumbnail;
                        _tmpThumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
                        final Bitmap _tmpImage;
                        _tmpImage = __bitmapConverter.toBitmap(_tmpThumbnail);
                        final BookmarkEntity _item;
                        // The constructor takes only title, url and image, so the id is assigned
                        // afterwards from the id column, read as an int.
                        _item = new BookmarkEntity(_tmpTitle, _tmpUrl, _tmpImage);
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _result.add(_item);
                    }
                    // A result with no rows gives an empty list, never null.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The same statement serves every rerun of call, so it goes back to the pool only when
            // this callable is garbage collected, not in the finally block.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<BookmarkEntity>> search(String keyword, int limit) {
        StringDecoder.decode(new byte[]{}, "");
        // Three parameters: the keyword in slots 1 and 2, and the limit in slot 3. All are bound
        // now, before anyone subscribes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(StringDecoder.decode(new byte[]{}, ""), 3);
        // A null keyword binds NULL to both keyword slots rather than failing.
        if (keyword == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, keyword);
        }
        if (keyword == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, keyword);
        }
        _statement.bindLong(3, limit);
        // Single.fromCallable runs the query on each subscription, not when search returns, and
        // every run reuses the same bound statement.
        return Single.fromCallable(new Callable<List<BookmarkEntity>>() {
            @Override
            public List<BookmarkEntity> call() {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final List<BookmarkEntity> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        final byte[] _tmpThumbnail;
                        _tmpThumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
                        final Bitmap _tmpImage;
                        _tmpImage = __bitmapConverter.toBitmap(_tmpThumbnail);
                        final BookmarkEntity _item;
                        _item = new BookmarkEntity(_tmpTitle, _tmpUrl, _tmpImage);
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Released on collection for the same reason as in getAll: repeated subscriptions
            // reuse the statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
