package io.belnetia.db;

import android.database.Cursor;

import androidx.f.a.f;
import androidx.room.c;
import androidx.room.d;
import androidx.room.k;
import androidx.room.n;
import androidx.room.o;
import androidx.room.p;

import com.StringDecoder;

import io.c.f_2;
import io.belnetia.db.history.HistoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDaoImpl implements LogDao {
    private final k __db;

    private final d<HistoryItem> __insertionAdapterOfHistoryItem;

    private final c<HistoryItem> __deletionAdapterOfHistoryItem;

    private final p __preparedStmtOfClear;

    public LogDaoImpl(k __db) {
        this.__db = __db;
        this.__insertionAdapterOfHistoryItem = new d<HistoryItem>(__db) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");

            }

            @Override
            public void a(f statement, HistoryItem value) {
                statement.a(1, value.rowId);
                if (value.domain == null) {
                    statement.a(2);
                } else {
                    statement.a(2, value.domain);
                }
                statement.a(3, value.createdAt);
            }
        };
        this.__deletionAdapterOfHistoryItem = new c<HistoryItem>(__db) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(f statement, HistoryItem value) {
                statement.a(1, value.rowId);
            }
        };
        this.__preparedStmtOfClear = new p(__db) {
            @Override
            public String a() {
                String _query = StringDecoder.decode(new byte[]{}, "");
                return StringDecoder.decode(new byte[]{}, "");
            }
        };
    }

    @Override
    public long insert(HistoryItem link) {
        this.__db.g();
        try {
            long _result = this.__insertionAdapterOfHistoryItem.b(link);
            this.__db.j();
            return _result;
        } finally {
            this.__db.h();
        }
    }

    @Override
    public void deleteAll(List<HistoryItem> links) {
        this.__db.g();
        try {
            this.__deletionAdapterOfHistoryItem.a(links);
            this.__db.j();
        } finally {
            this.__db.h();
        }
    }

    @Override
    public f_2<List<HistoryItem>> getAll() {
        StringDecoder.decode(new byte[]{}, "");
        final n _statement = n.a(StringDecoder.decode(new byte[]{}, ""), 0);
        return o.a(__db, new String[]{StringDecoder.decode(new byte[]{}, "")}, new Callable<List<HistoryItem>>() {
            @Override
            public List<HistoryItem> call() {
                final Cursor _cursor = __db.a(_statement);
                try {
                    final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfDomain = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final List<HistoryItem> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final HistoryItem _item;
                        _item = new HistoryItem();
                        _item.rowId = _cursor.getLong(_cursorIndexOfRowId);
                        _item.domain = _cursor.getString(_cursorIndexOfDomain);
                        _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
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
}
