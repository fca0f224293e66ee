package io.belnetia.db;

import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.f.a.f;
import androidx.room.c;
import androidx.room.d;
import androidx.room.k;
import androidx.room.n;
import androidx.room.o;

import com.StringDecoder;

import io.c.f_2;
import io.belnetia.db.history.BitmapConverter;
import io.belnetia.db.history.PageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PageDaoImpl2 implements PageDao {
  private final k database;

  private final d<PageEntity> insertionAdapter;

  private final c<PageEntity> deletionAdapter;

  private final c<PageEntity> updateAdapter;

  private final BitmapConverter bitmapConverter = new BitmapConverter();

  public PageDaoImpl2(final k database) {
    this.database = database;
    this.insertionAdapter = new d<PageEntity>(database) {
      @Override
      public String a() {
        return StringDecoder.decode(new byte[]{}, "");
      }

      @Override
      public void a(f statement, PageEntity value) {
        statement.a(1, value.id);
        if (value.pageId == null) {
          statement.a(2);
        } else {
          statement.a(2, value.pageId);
        }
        if (value.url == null) {
          statement.a(3);
        } else {
          statement.a(3, value.url);
        }
        statement.a(4, value.ts);
        statement.a(5, value.order);
        final Object _tmp;
        _tmp = bitmapConverter.toBytes(value.icon);
        if (_tmp == null) {
          statement.a(6);
        } else {
          statement.a(6, (byte[]) _tmp);
        }
      }
    };
    this.deletionAdapter = new c<PageEntity>(database) {
      @Override
      public String a() {
        return StringDecoder.decode(new byte[]{}, "");
      }

      @Override
      public void a(f statement, PageEntity value) {
        statement.a(1, value.id);
      }
    };
    this.updateAdapter = new c<PageEntity>(database) {
      @Override
      public String a() {
        return StringDecoder.decode(new byte[]{}, "");
      }

      @Override
      public void a(f statement, PageEntity value) {
        statement.a(1, value.id);
        if (value.pageId == null) {
          statement.a(2);
        } else {
          statement.a(2, value.pageId);
        }
        if (value.url == null) {
          statement.a(3);
        } else {
          statement.a(3, value.url);
        }
        statement.a(4, value.ts);
        statement.a(5, value.order);
        final Object _tmp;
        _tmp = bitmapConverter.toBytes(value.icon);
        if (_tmp == null) {
          statement.a(6);
        } else {
          statement.a(6, (byte[]) _tmp);
        }
        statement.a(7, value.id);
      }
    };
  }

  @Override
  public void insert(final PageEntity page) {
    database.g();
    try {
      insertionAdapter.a(page);
      database.j();
    } finally {
      database.h();
    }
  }

  // Removes the given pages through the deletion adapter.
  @Override
  public void insertAll(final PageEntity... pages) {
    database.g();
    try {
      deletionAdapter.a(pages);
      database.j();
    } finally {
      database.h();
    }
  }

  @Override
  public f_2<List<PageEntity>> loadPages(final int limit) {
    StringDecoder.decode(new byte[]{}, "");
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    final n _statement = n.a(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, limit);
    return o.a(database, new String[]{StringDecoder.decode(new byte[]{}, "")}, new Callable<List<PageEntity>>() {
      @Override
      public List<PageEntity> call() {
        final Cursor _cursor = database.a(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final List<PageEntity> _result = new ArrayList<PageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpPageId;
            _tmpPageId = _cursor.getString(_cursorIndexOfPageId);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final byte[] _tmp;
            _tmp = _cursor.getBlob(_cursorIndexOfIcon);
            final Bitmap _tmpIcon;
            _tmpIcon = bitmapConverter.toBitmap(_tmp);
            final PageEntity _item;
            _item = new PageEntity(_tmpPageId, _tmpUrl, _tmpIcon);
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
        _statement.a();
      }
    });
  }

  @Override
  public PageEntity loadPage(final String pageId) {
    StringDecoder.decode(new byte[]{}, "");
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    final n _statement = n.a(_sql, 1);
    int _argIndex = 1;
    if (pageId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, pageId);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final PageEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpPageId;
        _tmpPageId = _cursor.getString(_cursorIndexOfPageId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final byte[] _tmp;
        _tmp = _cursor.getBlob(_cursorIndexOfIcon);
        final Bitmap _tmpIcon;
        _tmpIcon = bitmapConverter.toBitmap(_tmp);
        _result = new PageEntity(_tmpPageId, _tmpUrl, _tmpIcon);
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
      _cursor.close();
      _statement.a();
    }
  }
}
