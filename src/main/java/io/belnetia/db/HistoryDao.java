/*
 * Declares the history store: insert one entry, delete a list, stream a window by offset and
 * limit, and fetch keyword matches or recent entries once.
 */
package io.belnetia.db;

import io.belnetia.db.history.HistoryEntity;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * The browsing history (AppDatabase.getHistoryDao, HistoryDaoImpl).
 */
public interface HistoryDao {

    void insert(HistoryEntity history);

    void delete(List<HistoryEntity> all);

    Flowable<List<HistoryEntity>> queryRange(int offset, int limit);

    Single<List<HistoryEntity>> search(String keyword, int limit);

    Single<List<HistoryEntity>> queryRecent(int limit);
}
