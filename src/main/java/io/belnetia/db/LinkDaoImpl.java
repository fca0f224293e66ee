/*
 * Stores and reads LinkRef rows through Room, each holding the fields fid, tid and window. The
 * constructor builds three statement helpers once: insert and update use them inside their own
 * transaction, and deleteRange uses them the same way. findLink instead takes a pooled
 * one-argument query on each call and maps the first row back into a LinkRef. The results are the
 * new row id, the count of changed rows, or null when no row matches.
 */
package io.belnetia.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.StringDecoder;

import io.belnetia.db.history.LinkRef;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LinkDaoImpl implements LinkDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<LinkRef> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<LinkRef> updateAdapter;

  private final SharedSQLiteStatement deleteRangeStatement;

  public LinkDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<LinkRef>(database) {
      @Override
      public String createQuery() {
        return StringDecoder.decode(new byte[]{}, "");
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LinkRef value) {
        // Placeholders 1 to 3 take fid, tid and window in that order, so the insert query must
        // name its columns in this same order.
        statement.bindLong(1, value.fid);
        statement.bindLong(2, value.tid);
        statement.bindLong(3, value.window);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<LinkRef>(database) {
      @Override
      public String createQuery() {
        return StringDecoder.decode(new byte[]{}, "");
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LinkRef value) {
        statement.bindLong(1, value.fid);
        statement.bindLong(2, value.tid);
        statement.bindLong(3, value.window);
        // Placeholder 4 takes fid again as the key that picks the row to change, while 1 to 3
        // carry its new values.
        statement.bindLong(4, value.fid);
      }
    };
    // Compiled once and lent out by acquire, so every deleteRange call must hand it back with
    // release.
    this.deleteRangeStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        StringDecoder.decode(new byte[]{}, "");
        return StringDecoder.decode(new byte[]{}, "");
      }
    };
  }

  @Override
  public long insert(final LinkRef link) {
    database.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if the insert returns, so a thrown error leaves
      // the transaction unmarked and endTransaction rolls it back.
      final long _result = insertionAdapter.insertAndReturnId(link);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int update(final LinkRef link) {
    database.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed, which is 0 when no row has this fid.
      _total += updateAdapter.handle(link);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int deleteRange(final long fromId, final long toId) {
    final SupportSQLiteStatement _stmt = deleteRangeStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      // fromId fills placeholder 1 and toId fills placeholder 2, matching the two bounds of the
      // delete query.
      _stmt.bindLong(_argIndex, fromId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, toId);
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      // Released in finally after the transaction ends, so the shared statement goes back even
      // when the delete throws.
      deleteRangeStatement.release(_stmt);
    }
  }

  @Override
  public LinkRef findLink(final long id) {
    StringDecoder.decode(new byte[]{}, "");
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = database.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a named column,
      // before any row is read.
      final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfWindow = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final LinkRef _result;
      // Only the first row is read and any later rows are ignored; an empty result gives null.
      if(_cursor.moveToFirst()) {
        final long _tmpFid;
        _tmpFid = _cursor.getLong(_cursorIndexOfFid);
        final long _tmpTid;
        _tmpTid = _cursor.getLong(_cursorIndexOfTid);
        final long _tmpWindow;
        _tmpWindow = _cursor.getLong(_cursorIndexOfWindow);
        _result = new LinkRef(_tmpFid,_tmpTid,_tmpWindow);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
