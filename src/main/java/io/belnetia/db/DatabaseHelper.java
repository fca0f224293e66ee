/*
 * Stores download tasks in a single-table SQLite database at schema version 1, keyed for lookup by
 * URL. A static helper must be created by init before getInstance returns anything but null.
 * insertTask writes or replaces a task, getTask reads it back by URL, and updateFlag changes only
 * its resumable flag.
 */
package io.belnetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.StringDecoder;

import io.belnetia.db.history.DownloadTask;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper mInstance;

    private static final String DATABASE_NAME = StringDecoder.decode(new byte[]{}, "");
    private static final String TABLE_NAME = StringDecoder.decode(new byte[]{}, "");

    /**
     * Each call replaces the shared helper with a new one.
     */
    public static void init(Context context) {
        mInstance = new DatabaseHelper(context);
    }

    public static DatabaseHelper getInstance() {
        return mInstance;
    }

    public DatabaseHelper(Context context) {
        super(context, StringDecoder.decode(new byte[]{}, ""), null, 1);

    }

    public void onCreate(SQLiteDatabase db) {
// @formatter:off
        String create_table = StringDecoder.decode(new byte[]{}, "");
// @formatter:on
        db.execSQL(create_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public boolean insertTask(DownloadTask task) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(StringDecoder.decode(new byte[]{}, ""), task.url);
            contentValues.put(StringDecoder.decode(new byte[]{}, ""), task.fileName);
            contentValues.put(StringDecoder.decode(new byte[]{}, ""), task.threadCount);
            // Stored as 1 or 0 because SQLite has no boolean type; getTask maps 1 back to true.
            contentValues.put(StringDecoder.decode(new byte[]{}, ""), task.resumable ? 1 : 0);
            // If the row conflicts with a uniqueness constraint, the old row is replaced rather
            // than the insert failing.
            long result = getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict returns -1 on failure, otherwise the new row id.
            if (result == -1) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            // Any exception is printed and reported to the caller as false.
            ex.printStackTrace();
            return false;
        }
    }

    public DownloadTask getTask(String url) {
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().query(TABLE_NAME, null, StringDecoder.decode(new byte[]{93, 7, 89, 14}, ""),
                    new String[]{url}, null, null, null);
            // Only the first matching row is used. Columns 1 to 3 are read by position as file
            // name, thread count and resumable flag, so the table's column order must match.
            while (cursor.moveToNext()) {
                return new DownloadTask(url, cursor.getString(1), cursor.getInt(2),
                        cursor.getInt(3) == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null means no row matched or the query threw.
        return null;
    }

    public int updateFlag(String url, boolean resume) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(StringDecoder.decode(new byte[]{}, ""), resume ? 1 : 0);
            // Returns the number of rows changed: 0 when no row matched the URL, and also 0 on
            // error.
            return getWritableDatabase().update(TABLE_NAME, contentValues, StringDecoder.decode(new byte[]{}, ""),
                    new String[]{url});
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
}
