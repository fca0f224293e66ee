package io.belnetia.db;

import android.database.Cursor;

import androidx.f.a.f;
import androidx.room.c;
import androidx.room.d;
import androidx.room.k;
import androidx.room.n;
import androidx.room.p;

import com.StringDecoder;

import io.belnetia.db.history.LinkRef;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LinkDaoImpl implements LinkDao {
  private final k database;

  private final d<LinkRef> insertionAdapter;

  private final c<LinkRef> updateAdapter;

  private final p deleteRangeStatement;

  public LinkDaoImpl(final k database) {
    this.database = database;
    this.insertionAdapter = new d<LinkRef>(database) {
      @Override
      public String a() {
        return StringDecoder.decode(new byte[]{}, "");
      }

      @Override
      public void a(f statement, LinkRef value) {
        statement.a(1, value.fid);
        statement.a(2, value.tid);
        statement.a(3, value.window);
      }
    };
    this.updateAdapter = new c<LinkRef>(database) {
      @Override
      public String a() {
        return StringDecoder.decode(new byte[]{}, "");
      }

      @Override
      public void a(f statement, LinkRef value) {
        statement.a(1, value.fid);
        statement.a(2, value.tid);
        statement.a(3, value.window);
        statement.a(4, value.fid);
      }
    };
    this.deleteRangeStatement = new p(database) {
      @Override
      public String a() {
        StringDecoder.decode(new byte[]{}, "");
        return StringDecoder.decode(new byte[]{}, "");
      }
    };
  }

  @Override
  public long insert(final LinkRef link) {
    database.g();
    try {
      final long _result = insertionAdapter.b(link);
      database.j();
      return _result;
    } finally {
      database.h();
    }
  }

  @Override
  public int update(final LinkRef link) {
    database.g();
    try {
      int _total = 0;
      _total += updateAdapter.a(link);
      database.j();
      return _total;
    } finally {
      database.h();
    }
  }

  @Override
  public int deleteRange(final long fromId, final long toId) {
    final f _stmt = deleteRangeStatement.c();
    database.g();
    try {
      int _argIndex = 1;
      _stmt.a(_argIndex, fromId);
      _argIndex = 2;
      _stmt.a(_argIndex, toId);
      final int _result = _stmt.a();
      database.j();
      return _result;
    } finally {
      database.h();
      deleteRangeStatement.a(_stmt);
    }
  }

  @Override
  public LinkRef findLink(final long id) {
    StringDecoder.decode(new byte[]{}, "");
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    final n _statement = n.a(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, id);
    final Cursor _cursor = database.a(_statement);
    try {
      final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfWindow = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final LinkRef _result;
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
      _statement.a();
    }
  }
}
