package io.belnetia.db;

import android.content.Context;

import androidx.room.j;
import androidx.room.k;

import com.StringDecoder;

public abstract class AppDatabase extends k {

    private static AppDatabase instance = null;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = j.a(context, AppDatabase.class,
                            StringDecoder.decode(new byte[]{}, "")
                    )
                    .a(k.c.TRUNCATE)
                    .a();
        }
        return instance;
    }

    public abstract HistoryDao getImageDao();

    public abstract ConfigDao getConfigDao();

    public abstract DraftDao getTaskDao();

    public abstract LinkDao getUserDao();

    public abstract LogDao getLogDao();

    public abstract PageDao getSettingDao();
}
