/*
 * Implements HistoryDao over a RoomDatabase, with adapters that insert, delete and update
 * HistoryEntity rows and pooled RoomSQLiteQuery objects for reads. Writes run inside a
 * transaction, so an adapter that throws leaves nothing committed. Every read binds its arguments
 * when the method is called. It then maps each cursor row to a HistoryEntity, turning the stored
 * blob back into a Bitmap through the shared converter. queryRange is a Flowable that reruns on
 * changes to the watched table, while search and queryRecent run once per subscription.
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
import io.belnetia.db.history.HistoryEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class HistoryDaoImpl
    implements HistoryDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  public HistoryDaoImpl(final RoomDatabase database) {
    this.database = database;
    // Binds id, name, path and bitmap bytes to parameters 1 to 4; null strings and a null
    // converted bitmap become SQL NULL.
    this.insertAdapter = new EntityInsertionAdapter<HistoryEntity>(database) {
      @Override
      public String createQuery() {
        return StringDecoder.decode(new byte[] {}, "");
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.path == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.path);
        }
        // bitmapConverter is declared below the constructor, but as a field initializer it is set
        // before the constructor body runs. It is read only later, when bind is called.
        final byte[] _tmp = bitmapConverter.toBytes(value.bitmap);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, _tmp);
        }
      }
    };
    // Only the id is bound, as parameter 1, so deletion matches rows by key alone.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<HistoryEntity>(database) {
      @Override
      public String createQuery() {
        return StringDecoder.decode(new byte[] {}, "");
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Binds the same four values as the insert adapter to parameters 1 to 4, then the id again as
    // parameter 5 to pick the row being updated.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<HistoryEntity>(database) {
      @Override
      public String createQuery() {
        return StringDecoder.decode(new byte[] {}, "");
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.path == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.path);
        }
        final byte[] _tmp = bitmapConverter.toBytes(value.bitmap);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, _tmp);
        }
        stmt.bindLong(5, value.id);
      }
    };
  }

  /**
   * Shared by the insert and update adapters and by the row mapping of all three reads.
   */
  private final BitmapConverter bitmapConverter = new BitmapConverter();

  @Override
  public void insert(final HistoryEntity history) {
    // endTransaction in finally commits only when setTransactionSuccessful was reached, so an
    // exception from the adapter rolls the insert back.
    database.beginTransaction();
    try {
      insertAdapter.insert(history);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final List<HistoryEntity> all) {
    database.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity inside this one transaction; an empty list
      // runs nothing.
      deleteAdapter.handleMultiple(all);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flowable<List<HistoryEntity>> queryRange(final int offset, final int limit) {
    StringDecoder.decode(new byte[] {}, "");
    final String _sql = StringDecoder.decode(new byte[] {}, "");
    // Two parameters, bound eagerly: offset goes to slot 1 and limit to slot 2, and the SQL's
    // placeholders must follow that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    // RxRoom reruns call whenever the named table is invalidated, so each write produces a fresh
    // list for the same offset and limit.
    return RxRoom.createFlowable(database, new String[] {StringDecoder.decode(new byte[] {}, "")}, new Callable<List<HistoryEntity>>() {
      // The statement is bound once and reused by every rerun, so it returns to the pool only when
      // this callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<HistoryEntity> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          // Each lookup throws if its column is absent from the result, which fails the stream
          // rather than returning a partial list.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
          final int _cursorIndexOfBitmap = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
          final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final byte[] _tmp;
            _tmp = _cursor.getBlob(_cursorIndexOfBitmap);
            final Bitmap _tmpBitmap;
            _tmpBitmap = bitmapConverter.toBitmap(_tmp);
            final HistoryEntity _item;
            // The id is set after construction because the constructor takes only name, path and
            // bitmap.
            _item = new HistoryEntity(_tmpName,_tmpPath,_tmpBitmap);
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _result.add(_item);
          }
          // No matching rows give an empty list, never null.
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Single<List<HistoryEntity>> search(final String keyword, final int limit) {
    StringDecoder.decode(new byte[] {}, "");
    final String _sql = StringDecoder.decode(new byte[] {}, "");
    // Three parameters: the keyword twice, in slots 1 and 2, and the limit in slot 3. A null
    // keyword binds NULL to both keyword slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 2;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    // Single.fromCallable defers the query to subscription time, and every subscription reruns it
    // with the same bound arguments.
    return Single.fromCallable(new Callable<List<HistoryEntity>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<HistoryEntity> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
          final int _cursorIndexOfBitmap = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
          final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final byte[] _tmp;
            _tmp = _cursor.getBlob(_cursorIndexOfBitmap);
            final Bitmap _tmpBitmap;
            _tmpBitmap = bitmapConverter.toBitmap(_tmp);
            final HistoryEntity _item;
            _item = new HistoryEntity(_tmpName,_tmpPath,_tmpBitmap);
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Single<List<HistoryEntity>> queryRecent(final int limit) {
    StringDecoder.decode(new byte[] {}, "");
    final String _sql = StringDecoder.decode(new byte[] {}, "");
    // The limit fills both parameters, so one value serves both placeholders; for a limit of 10,
    // slots 1 and 2 both hold 10.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    // Runs at subscription time and maps rows the same way as queryRange; the statement is
    // released only when the callable is collected.
    return Single.fromCallable(new Callable<List<HistoryEntity>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<HistoryEntity> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
          final int _cursorIndexOfBitmap = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
          final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final byte[] _tmp;
            _tmp = _cursor.getBlob(_cursorIndexOfBitmap);
            final Bitmap _tmpBitmap;
            _tmpBitmap = bitmapConverter.toBitmap(_tmp);
            final HistoryEntity _item;
            _item = new HistoryEntity(_tmpName,_tmpPath,_tmpBitmap);
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
