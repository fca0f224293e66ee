/*
 * Lazily builds one Room database shared by the whole process and exposes six abstract DAO getters
 * that Room implements; callers go through getInstance, then ask it for the DAO they need.
 */
package io.belnetia.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.StringDecoder;

public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance = null;

    /**
     * Synchronized so that concurrent first calls cannot build two databases; once instance is
     * set, the context passed on later calls is ignored.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context, AppDatabase.class,
                            StringDecoder.decode(new byte[]{}, "")
                    )
                    .setJournalMode(JournalMode.TRUNCATE)
                    .build();
        }
        return instance;
    }

    public abstract BookmarkDao getBookmarkDao();

    public abstract HistoryDao getHistoryDao();

    public abstract PushMessageDao getPushMessageDao();

    public abstract LinkDao getLinkDao();

    public abstract AcceleratedDomainDao getAcceleratedDomainDao();

    public abstract PageDao getPageDao();
}
