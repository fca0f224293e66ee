/*
 * Supplies the Room database behind AppDatabase: it builds the SQLite open helper, checks the
 * on-disk schema, clears stored data and hands out data access objects. createOpenHelper wraps a
 * RoomOpenHelper whose delegate runs the table creation and drop statements, checks six tables
 * against their expected TableInfo, and passes create and open events on to registered callbacks.
 * onOpen stores the database in mDatabase and starts the InvalidationTracker built by
 * createInvalidationTracker, which is given six table names. The six DAO getters each build their
 * implementation once, on first use, and then share it, passing this database into it.
 */
package io.belnetia.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import android.database.Cursor;
import com.StringDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Implements the open-helper, invalidation, clearing and DAO hooks that AppDatabase declares.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
	/**
	 * Each DAO field starts null and is set at most once by its getter; volatile makes the
	 * assigned object visible to threads that read the field without taking the lock.
	 */
	private volatile BookmarkDao _bookmarkDao;
	private volatile HistoryDao _historyDao;
	private volatile PushMessageDao _pushMessageDao;
	private volatile LinkDao _linkDao;
	private volatile AcceleratedDomainDao _acceleratedDomainDao;
	private volatile PageDao _pageDao;

	/**
	 * Room calls this while setting up the database; the helper opens the file on first use, and
	 * on that first open RoomOpenHelper uses the delegate below to create, upgrade or check the
	 * schema.
	 */
	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// Delegate(1) declares schema version 1; the two strings passed after the delegate are the
		// identity hash and legacy hash that RoomOpenHelper compares with the value stored in
		// room_master_table, to detect a schema change made without a version bump.
		final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
				// Runs only on a brand-new database, before onCreate, executing twelve statements
				// in order, so a statement that refers to an object made by an earlier one must
				// keep its place after it.
				@Override
				public void createAllTables(SupportSQLiteDatabase db) {
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
				}

				// Used when Room falls back to a destructive migration; it runs six statements,
				// after which createAllTables rebuilds the schema from scratch.
				@Override
				public void dropAllTables(SupportSQLiteDatabase db) {
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
					db.execSQL(StringDecoder.decode(new byte[]{}, ""));
				}

				// Notifies every registered database callback that the database was created.
				@Override
				protected void onCreate(SupportSQLiteDatabase db) {
					// mCallbacks is null when no callback was added to the builder, so the loop is
					// skipped instead of failing.
					if (AppDatabase_Impl.this.mCallbacks != null) {
						// The size is read once and the callbacks run in list order.
						final int _size = AppDatabase_Impl.this.mCallbacks.size();
						for (int _i = 0; _i < _size; _i++) {
							((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
						}
					}
				}

				// Stores the opened database, sets up invalidation tracking and notifies the callbacks.
				@Override
				public void onOpen(SupportSQLiteDatabase db) {
					// The handle is recorded before the tracker and the callbacks run, so the code
					// they start already finds the database set.
					AppDatabase_Impl.this.mDatabase = db;
					// Sets up change tracking on this connection so that later writes to the
					// tracked tables can be reported to observers.
					AppDatabase_Impl.this.internalInitInvalidationTracker(db);
					if (AppDatabase_Impl.this.mCallbacks != null) {
						final int _size = AppDatabase_Impl.this.mCallbacks.size();
						for (int _i = 0; _i < _size; _i++) {
							((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
						}
					}
				}

				// Compares each table on disk with its expected schema and fails on any mismatch.
				@Override
				protected void validateMigration(SupportSQLiteDatabase db) {
					// Builds the expected shape of the first table: TableInfo.Column takes name,
					// declared type, not-null flag and primary-key position, so here the first
					// column is the non-null key at position 1 and the other three are nullable
					// and outside the key (position 0).
					final HashMap<String, TableInfo.Column> _columnsLogs = new HashMap<String, TableInfo.Column>(4);
					_columnsLogs.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 1));
					_columnsLogs.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					_columnsLogs.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					_columnsLogs.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					// An empty set means the table must have no foreign keys; any foreign key
					// found on disk makes equals fail.
					final HashSet<TableInfo.ForeignKey> _foreignKeysLogs = new HashSet<TableInfo.ForeignKey>(0);
					final HashSet<TableInfo.Index> _indicesLogs = new HashSet<TableInfo.Index>(1);
					// One unique index over a single column; the unique flag is part of the
					// comparison, so a non-unique index with the same name and column would not
					// match.
					_indicesLogs.add(new TableInfo.Index(StringDecoder.decode(new byte[]{}, ""), true, Arrays.asList(StringDecoder.decode(new byte[]{}, ""))));
					final TableInfo _infoLogs = new TableInfo(StringDecoder.decode(new byte[]{}, ""), _columnsLogs, _foreignKeysLogs, _indicesLogs);
					// TableInfo.read fetches the table's columns, foreign keys and indices from
					// SQLite; a missing table reads back with no columns and so fails the
					// comparison below.
					final TableInfo _existingLogs = TableInfo.read(db, StringDecoder.decode(new byte[]{}, ""));
					if (! _infoLogs.equals(_existingLogs)) {
						// The message joins the expected and the found description; the first
						// mismatch throws, which ends the check and with it the opening of the
						// database.
						throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + _infoLogs + StringDecoder.decode(new byte[]{}, "") + _existingLogs);
					}
					// Eleven columns: the first is the non-null key; after it come six nullable
					// columns and then four non-null ones, none of them in the key.
					final HashMap<String, TableInfo.Column> _columnsViews = new HashMap<String, TableInfo.Column>(11);
					_columnsViews.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 1));
					_columnsViews.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					_columnsViews.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					_columnsViews.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					_columnsViews.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					_columnsViews.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					_columnsViews.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					_columnsViews.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
					_columnsViews.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
					_columnsViews.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
					_columnsViews.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
					final HashSet<TableInfo.ForeignKey> _foreignKeysViews = new HashSet<TableInfo.ForeignKey>(0);
					// An empty set here means no index is expected on this table.
					final HashSet<TableInfo.Index> _indicesViews = new HashSet<TableInfo.Index>(0);
					final TableInfo _infoViews = new TableInfo(StringDecoder.decode(new byte[]{}, ""), _columnsViews, _foreignKeysViews, _indicesViews);
					final TableInfo _existingViews = TableInfo.read(db, StringDecoder.decode(new byte[]{}, ""));
					if (! _infoViews.equals(_existingViews)) {
						throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + _infoViews + StringDecoder.decode(new byte[]{}, "") + _existingViews);
					}
					// Same layout as the first table: key column first, three nullable columns,
					// and one unique single-column index.
					final HashMap<String, TableInfo.Column> _columnsSubs = new HashMap<String, TableInfo.Column>(4);
					_columnsSubs.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 1));
					_columnsSubs.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					_columnsSubs.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					_columnsSubs.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					final HashSet<TableInfo.ForeignKey> _foreignKeysSubs = new HashSet<TableInfo.ForeignKey>(0);
					final HashSet<TableInfo.Index> _indicesSubs = new HashSet<TableInfo.Index>(1);
					_indicesSubs.add(new TableInfo.Index(StringDecoder.decode(new byte[]{}, ""), true, Arrays.asList(StringDecoder.decode(new byte[]{}, ""))));
					final TableInfo _infoSubs = new TableInfo(StringDecoder.decode(new byte[]{}, ""), _columnsSubs, _foreignKeysSubs, _indicesSubs);
					final TableInfo _existingSubs = TableInfo.read(db, StringDecoder.decode(new byte[]{}, ""));
					if (! _infoSubs.equals(_existingSubs)) {
						throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + _infoSubs + StringDecoder.decode(new byte[]{}, "") + _existingSubs);
					}
					// Three columns, all non-null, with the first as the key; no index and no
					// foreign key are expected.
					final HashMap<String, TableInfo.Column> _columnsSubscriptionCategory = new HashMap<String, TableInfo.Column>(3);
					_columnsSubscriptionCategory.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 1));
					_columnsSubscriptionCategory.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
					_columnsSubscriptionCategory.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
					final HashSet<TableInfo.ForeignKey> _foreignKeysSubscriptionCategory = new HashSet<TableInfo.ForeignKey>(0);
					final HashSet<TableInfo.Index> _indicesSubscriptionCategory = new HashSet<TableInfo.Index>(0);
					final TableInfo _infoSubscriptionCategory = new TableInfo(StringDecoder.decode(new byte[]{}, ""), _columnsSubscriptionCategory, _foreignKeysSubscriptionCategory, _indicesSubscriptionCategory);
					final TableInfo _existingSubscriptionCategory = TableInfo.read(db, StringDecoder.decode(new byte[]{}, ""));
					if (! _infoSubscriptionCategory.equals(_existingSubscriptionCategory)) {
						throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + _infoSubscriptionCategory + StringDecoder.decode(new byte[]{}, "") + _existingSubscriptionCategory);
					}
					// Three non-null columns with the first as the key, plus one unique
					// single-column index.
					final HashMap<String, TableInfo.Column> _columnsTags = new HashMap<String, TableInfo.Column>(3);
					_columnsTags.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 1));
					_columnsTags.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
					_columnsTags.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
					final HashSet<TableInfo.ForeignKey> _foreignKeysTags = new HashSet<TableInfo.ForeignKey>(0);
					final HashSet<TableInfo.Index> _indicesTags = new HashSet<TableInfo.Index>(1);
					_indicesTags.add(new TableInfo.Index(StringDecoder.decode(new byte[]{}, ""), true, Arrays.asList(StringDecoder.decode(new byte[]{}, ""))));
					final TableInfo _infoTags = new TableInfo(StringDecoder.decode(new byte[]{}, ""), _columnsTags, _foreignKeysTags, _indicesTags);
					final TableInfo _existingTags = TableInfo.read(db, StringDecoder.decode(new byte[]{}, ""));
					if (! _infoTags.equals(_existingTags)) {
						throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + _infoTags + StringDecoder.decode(new byte[]{}, "") + _existingTags);
					}
					// Six columns: the key first, then nullable, nullable, non-null, non-null and
					// nullable, plus one unique single-column index.
					final HashMap<String, TableInfo.Column> _columnsTagTypes = new HashMap<String, TableInfo.Column>(6);
					_columnsTagTypes.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 1));
					_columnsTagTypes.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					_columnsTagTypes.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					_columnsTagTypes.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
					_columnsTagTypes.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true, 0));
					_columnsTagTypes.put(StringDecoder.decode(new byte[]{}, ""), new TableInfo.Column(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false, 0));
					final HashSet<TableInfo.ForeignKey> _foreignKeysTagTypes = new HashSet<TableInfo.ForeignKey>(0);
					final HashSet<TableInfo.Index> _indicesTagTypes = new HashSet<TableInfo.Index>(1);
					_indicesTagTypes.add(new TableInfo.Index(StringDecoder.decode(new byte[]{}, ""), true, Arrays.asList(StringDecoder.decode(new byte[]{}, ""))));
					final TableInfo _infoTagTypes = new TableInfo(StringDecoder.decode(new byte[]{}, ""), _columnsTagTypes, _foreignKeysTagTypes, _indicesTagTypes);
					final TableInfo _existingTagTypes = TableInfo.read(db, StringDecoder.decode(new byte[]{}, ""));
					if (! _infoTagTypes.equals(_existingTagTypes)) {
						throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + _infoTagTypes + StringDecoder.decode(new byte[]{}, "") + _existingTagTypes);
					}
				}
			}, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
		// The file name is taken straight from the Room configuration; with Android's SQLite
		// helper a null name gives an in-memory database.
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
		// Creating the helper through the configured factory lets the SQLite implementation be
		// swapped without touching this class.
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	/**
	 * Lists the table names whose changes the tracker reports to its registered observers; a table
	 * left out of this list would not notify them.
	 */
	@Override
	protected InvalidationTracker createInvalidationTracker() {
		return new InvalidationTracker(this, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
	}

	// Deletes every row of the app's tables in one transaction. The table names are hidden in this
	// class, so they are read from sqlite_master (all tables except SQLite's, Android's and Room's own).
	@Override
	public void clearAllTables() {
		// Throws on the main thread unless the builder allowed main-thread queries, since deleting
		// every row can take a while.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		final List<String> _tables = new ArrayList<String>();
		// The filter values go in as bound parameters; LIKE 'sqlite_%' skips SQLite's internal
		// tables, and Room's master table is kept so its stored identity hash survives and the
		// next open does not see a schema mismatch.
		final Cursor _cursor = _db.query("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name NOT IN (?, ?)",
				new Object[]{"table", "sqlite_%", "android_metadata", Room.MASTER_TABLE_NAME});
		// The cursor is closed in finally so it is released even if reading a row throws.
		try {
			while (_cursor.moveToNext()) {
				_tables.add(_cursor.getString(0));
			}
		} finally {
			_cursor.close();
		}
		// All deletes share one transaction: if any DELETE throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back every deletion, leaving the data as it was.
		try {
			super.beginTransaction();
			// The expected schemas declare no foreign keys, so the order in which those tables are
			// emptied does not matter.
			for (String _table : _tables) {
				// Backticks quote the name, so a table called, for example, order (an SQL keyword)
				// still parses.
				_db.execSQL("DELETE FROM `" + _table + "`");
			}
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
		}
	}

	/**
	 * Double-checked lazy creation: the first read skips the lock once the DAO exists, and the
	 * second check inside the lock stops two racing threads from both building one. Example:
	 * threads A and B both see null; A enters, builds BookmarkDaoImpl and leaves; B then enters,
	 * finds the field set and returns A's object.
	 */
	@Override
	public BookmarkDao getBookmarkDao() {
		if (_bookmarkDao != null) {
			return _bookmarkDao;
		} else {
			// The lock is the database object itself, shared by all six getters, so first calls to
			// different getters briefly wait on each other.
			synchronized(this) {
				if(_bookmarkDao == null) {
					_bookmarkDao = new BookmarkDaoImpl(this);
				}
				return _bookmarkDao;
			}
		}
	}

	/**
	 * Same lock-guarded lazy creation as getBookmarkDao, giving one HistoryDaoImpl per database
	 * instance.
	 */
	@Override
	public HistoryDao getHistoryDao() {
		if (_historyDao != null) {
			return _historyDao;
		} else {
			synchronized(this) {
				if(_historyDao == null) {
					_historyDao = new HistoryDaoImpl(this);
				}
				return _historyDao;
			}
		}
	}

	/**
	 * Same pattern again; every caller of this database gets the same PushMessageDaoImpl once it
	 * has been built.
	 */
	@Override
	public PushMessageDao getPushMessageDao() {
		if (_pushMessageDao != null) {
			return _pushMessageDao;
		} else {
			synchronized(this) {
				if(_pushMessageDao == null) {
					_pushMessageDao = new PushMessageDaoImpl(this);
				}
				return _pushMessageDao;
			}
		}
	}

	/**
	 * Builds LinkDaoImpl on first use under the shared lock and returns the stored instance on
	 * every later call.
	 */
	@Override
	public LinkDao getLinkDao() {
		if (_linkDao != null) {
			return _linkDao;
		} else {
			synchronized(this) {
				if(_linkDao == null) {
					_linkDao = new LinkDaoImpl(this);
				}
				return _linkDao;
			}
		}
	}

	/**
	 * Lazily creates the AcceleratedDomainDaoImpl; the volatile read avoids taking the lock after
	 * the first successful call.
	 */
	@Override
	public AcceleratedDomainDao getAcceleratedDomainDao() {
		if (_acceleratedDomainDao != null) {
			return _acceleratedDomainDao;
		} else {
			synchronized(this) {
				if(_acceleratedDomainDao == null) {
					_acceleratedDomainDao = new AcceleratedDomainDaoImpl(this);
				}
				return _acceleratedDomainDao;
			}
		}
	}

	/**
	 * Last of the six getters, following the same double-checked creation for PageDaoImpl.
	 */
	@Override
	public PageDao getPageDao() {
		if (_pageDao != null) {
			return _pageDao;
		} else {
			synchronized(this) {
				if(_pageDao == null) {
					_pageDao = new PageDaoImpl(this);
				}
				return _pageDao;
			}
		}
	}
}
