/*
 * Room-backed storage for AcceleratedDomain rows. Prepared adapters bind entity fields to
 * statement parameters, and each write runs in its own transaction. getAll wraps a cursor query in
 * an RxRoom Flowable that re-reads the table on every change. Parameter positions and column
 * lookups must match the SQL that the adapters and queries return.
 */
package io.belnetia.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.StringDecoder;

import io.reactivex.Flowable;
import io.belnetia.db.history.AcceleratedDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AcceleratedDomainDaoImpl implements AcceleratedDomainDao {
    private final RoomDatabase __db;

    // Reused for every insert. The database holds prepared statements, so the adapter is built
    // once in the constructor.
    private final EntityInsertionAdapter<AcceleratedDomain> __insertionAdapterOfAcceleratedDomain;

    private final EntityDeletionOrUpdateAdapter<AcceleratedDomain> __deletionAdapterOfAcceleratedDomain;

    private final SharedSQLiteStatement __preparedStmtOfClear;

    public AcceleratedDomainDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAcceleratedDomain = new EntityInsertionAdapter<AcceleratedDomain>(__db) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");

            }

            @Override
            public void bind(SupportSQLiteStatement statement, AcceleratedDomain value) {
                // Positions 1 to 3 bind rowId, domain and createdAt, and must line up with the
                // placeholders in the insert SQL.
                statement.bindLong(1, value.rowId);
                if (value.domain == null) {
                    // A null domain is stored as SQL NULL rather than throwing.
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.domain);
                }
                statement.bindLong(3, value.createdAt);
            }
        };
        this.__deletionAdapterOfAcceleratedDomain = new EntityDeletionOrUpdateAdapter<AcceleratedDomain>(__db) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AcceleratedDomain value) {
                // Only rowId is bound, so deletion matches rows by that one value.
                statement.bindLong(1, value.rowId);
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = StringDecoder.decode(new byte[]{}, "");
                return StringDecoder.decode(new byte[]{}, "");
            }
        };
    }

    @Override
    public long insert(AcceleratedDomain domain) {
        // The insert commits only if setTransactionSuccessful runs before endTransaction. An
        // exception skips it, so the insert is rolled back.
        this.__db.beginTransaction();
        try {
            long _result = this.__insertionAdapterOfAcceleratedDomain.insertAndReturnId(domain);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<AcceleratedDomain> domains) {
        this.__db.beginTransaction();
        try {
            // Every entity in the list is deleted in this one transaction, so either all are
            // deleted or none.
            this.__deletionAdapterOfAcceleratedDomain.handleMultiple(domains);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Flowable<List<AcceleratedDomain>> getAll() {
        StringDecoder.decode(new byte[]{}, "");
        // The query takes no arguments. The statement is shared by every run of the callable
        // below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(StringDecoder.decode(new byte[]{}, ""), 0);
        // The table names given here decide which writes make RxRoom run call() again and emit a
        // new list.
        return RxRoom.createFlowable(__db, new String[]{StringDecoder.decode(new byte[]{}, "")}, new Callable<List<AcceleratedDomain>>() {
            @Override
            public List<AcceleratedDomain> call() {
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column indexes are resolved by name on each run. A missing column throws
                    // IllegalArgumentException.
                    final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfDomain = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    // Sized to the row count, so adding rows never grows the list.
                    final List<AcceleratedDomain> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final AcceleratedDomain _item;
                        _item = new AcceleratedDomain();
                        _item.rowId = _cursor.getLong(_cursorIndexOfRowId);
                        _item.domain = _cursor.getString(_cursorIndexOfDomain);
                        _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally, so a failure while reading rows still frees the cursor.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The shared statement can only be released once the callable itself is
                // unreachable, because every emission reuses it.
                _statement.release();
            }
        });
    }
}
