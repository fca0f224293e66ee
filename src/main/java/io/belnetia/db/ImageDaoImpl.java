package io.belnetia.db;

import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.f.a.f;
import androidx.room.c;
import androidx.room.d;
import androidx.room.k;
import androidx.room.n;

import com.StringDecoder;

import io.c.f_2;
import io.c.s;
import io.belnetia.db.history.BitmapConverter;
import io.belnetia.db.history.BookmarkEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ImageDaoImpl implements HistoryDao {
    private final k __db;

    private final d<BookmarkEntity> __insertionAdapterOfBookmarkEntity;

    private final c<BookmarkEntity> __deletionAdapterOfBookmarkEntity;

    private final BitmapConverter __bitmapConverter = new BitmapConverter();

    public ImageDaoImpl(k __db) {
        this.__db = __db;
        this.__insertionAdapterOfBookmarkEntity = new d<BookmarkEntity>(__db) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(f statement, BookmarkEntity value) {
                statement.a(1, value.id);
                if (value.title == null) {
                    statement.a(2);
                } else {
                    statement.a(2, value.title);
                }
                if (value.url == null) {
                    statement.a(3);
                } else {
                    statement.a(3, value.url);
                }
                final byte[] _tmp = __bitmapConverter.toBytes(value.thumbnail);
                if (_tmp == null) {
                    statement.a(4);
                } else {
                    statement.a(4, _tmp);
                }
            }
        };
        this.__deletionAdapterOfBookmarkEntity = new c<BookmarkEntity>(__db) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(f statement, BookmarkEntity value) {
                statement.a(1, value.id);
            }

        };
    }

    @Override
    public void insert(BookmarkEntity imageTable) {
        this.__db.g();
        try {
            this.__insertionAdapterOfBookmarkEntity.a(imageTable);
            this.__db.j();
        } finally {
            this.__db.h();
        }
    }

    @Override
    public void deleteAll(List<BookmarkEntity> imageTables) {
        this.__db.g();
        try {
            this.__deletionAdapterOfBookmarkEntity.a(imageTables);
            this.__db.j();
        } finally {
            this.__db.h();
        }
    }

    @Override
    public f_2<List<BookmarkEntity>> getAll() {
        StringDecoder.decode(new byte[]{}, "");
        final n _statement = n.a(StringDecoder.decode(new byte[]{}, ""), 0);
        return androidx.room.o.a(__db, new String[]{StringDecoder.decode(new byte[]{}, "")}, new Callable<List<BookmarkEntity>>() {
            @Override
            public List<BookmarkEntity> call() {
                final Cursor _cursor = __db.a(_statement);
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

            @Override
            protected void finalize() {
                _statement.a();
            }
        });
    }

    @Override
    public s<List<BookmarkEntity>> getImages(String url, int limit) {
        StringDecoder.decode(new byte[]{}, "");
        final n _statement = n.a(StringDecoder.decode(new byte[]{}, ""), 3);
        if (url == null) {
            _statement.a(1);
        } else {
            _statement.a(1, url);
        }
        if (url == null) {
            _statement.a(2);
        } else {
            _statement.a(2, url);
        }
        _statement.a(3, limit);
        return s.a(new Callable<List<BookmarkEntity>>() {
            @Override
            public List<BookmarkEntity> call() {
                final Cursor _cursor = __db.a(_statement);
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

            @Override
            protected void finalize() {
                _statement.a();
            }
        });
    }
}
