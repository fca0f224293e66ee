package io.belnetia.db;

import io.belnetia.db.history.HistoryItem;
import io.reactivex.Flowable;

import java.util.List;

/**
 * The accelerated domains (AppDatabase.getLogDao, LogDaoImpl).
 */
public interface LogDao {

    long insert(HistoryItem link);

    void deleteAll(List<HistoryItem> links);

    Flowable<List<HistoryItem>> getAll();
}
