/*
 * Persists page entities for the database through Room. Three statement adapters bind an entity's
 * fields to SQL placeholders for insert, delete and update, and two readers map cursor rows back
 * into entities. All of them share one BitmapConverter, which turns the icon to and from bytes.
 * Writes run inside explicit transactions. loadPages returns a Flowable that queries again as the
 * database changes, while loadPage queries once and returns synchronously.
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
import io.belnetia.db.history.BitmapConverter;
import io.belnetia.db.history.PageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PageDaoImpl implements PageDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<PageEntity> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<PageEntity> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<PageEntity> updateAdapter;

  // Used by both binding directions, so an icon written by the adapters is read back through the
  // same conversion.
  private final BitmapConverter bitmapConverter = new BitmapConverter();

  public PageDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<PageEntity>(database) {
      @Override
      public String createQuery() {
        return StringDecoder.decode(new byte[]{}, "");
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PageEntity value) {
        // Binds placeholders 1 to 6 in the order id, url, title, ts, order, icon. The statement's
        // columns must keep this order. A null url or title is bound as SQL NULL, because
        // bindString would not accept null.
        statement.bindLong(1, value.id);
        if (value.url == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.url);
        }
        if (value.title == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.title);
        }
        statement.bindLong(4, value.ts);
        statement.bindLong(5, value.order);
        final byte[] _tmp;
        _tmp = bitmapConverter.toBytes(value.icon);
        // The converter may return null, for example when there is no icon, so the blob column is
        // then stored as NULL.
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindBlob(6, _tmp);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PageEntity>(database) {
      @Override
      public String createQuery() {
        return StringDecoder.decode(new byte[]{}, "");
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PageEntity value) {
        // Only the id is bound, so the delete matches rows by id alone and ignores every other
        // field.
        statement.bindLong(1, value.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<PageEntity>(database) {
      @Override
      public String createQuery() {
        return StringDecoder.decode(new byte[]{}, "");
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PageEntity value) {
        statement.bindLong(1, value.id);
        if (value.url == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.url);
        }
        if (value.title == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.title);
        }
        statement.bindLong(4, value.ts);
        statement.bindLong(5, value.order);
        final byte[] _tmp;
        _tmp = bitmapConverter.toBytes(value.icon);
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindBlob(6, _tmp);
        }
        // The id is bound a second time, after the six column values, so the statement's seventh
        // placeholder also receives it.
        statement.bindLong(7, value.id);
      }
    };
  }

  @Override
  public void insert(final PageEntity page) {
    // If insertion throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // transaction back. Nothing is half written.
    database.beginTransaction();
    try {
      insertionAdapter.insert(page);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Removes the given pages through the deletion adapter.
  @Override
  public void delete(final PageEntity... pages) {
    database.beginTransaction();
    try {
      // Every page is handled inside the single transaction, so a failure on any of them discards
      // the whole batch. An empty array commits with no change.
      deletionAdapter.handleMultiple(pages);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flowable<List<PageEntity>> loadPages(final int limit) {
    StringDecoder.decode(new byte[]{}, "");
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    // The statement is acquired once and bound with the limit. Every later run of the callable
    // reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    // RxRoom runs the callable again whenever the tracked table changes, so subscribers get a
    // fresh list each time.
    return RxRoom.createFlowable(database, new String[]{StringDecoder.decode(new byte[]{}, "")}, new Callable<List<PageEntity>>() {
      @Override
      public List<PageEntity> call() {
        final Cursor _cursor = database.query(_statement);
        try {
          // Column positions are looked up once per query, before the row loop.
          // getColumnIndexOrThrow fails fast if the result lacks a column.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          // Sized from the row count, so the list does not grow while rows are added.
          final List<PageEntity> _result = new ArrayList<PageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final byte[] _tmp;
            _tmp = _cursor.getBlob(_cursorIndexOfIcon);
            final Bitmap _tmpIcon;
            _tmpIcon = bitmapConverter.toBitmap(_tmp);
            final PageEntity _item;
            // The constructor takes only url, title and icon. The id, ts and order are assigned
            // afterwards from their own columns.
            _item = new PageEntity(_tmpUrl, _tmpTitle, _tmpIcon);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final int _tmpTs;
            _tmpTs = _cursor.getInt(_cursorIndexOfTs);
            _item.ts = _tmpTs;
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            _item.order = _tmpOrder;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released when the callable is finalized, not after each query, because
        // the Flowable may query many times over its life.
        _statement.release();
      }
    });
  }

  @Override
  public PageEntity loadPage(final String url) {
    StringDecoder.decode(new byte[]{}, "");
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null url is bound as SQL NULL, not as a string.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final PageEntity _result;
      // Only the first row is read. Any further rows are ignored, and an empty result yields null,
      // so callers must handle a missing page.
      if(_cursor.moveToFirst()) {
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final byte[] _tmp;
        _tmp = _cursor.getBlob(_cursorIndexOfIcon);
        final Bitmap _tmpIcon;
        _tmpIcon = bitmapConverter.toBitmap(_tmp);
        _result = new PageEntity(_tmpUrl, _tmpTitle, _tmpIcon);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.id = _tmpId;
        final int _tmpTs;
        _tmpTs = _cursor.getInt(_cursorIndexOfTs);
        _result.ts = _tmpTs;
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _result.order = _tmpOrder;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Unlike loadPages, this query runs
      // once, so the statement can be returned straight away.
      _cursor.close();
      _statement.release();
    }
  }
}
