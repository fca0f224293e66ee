package io.belnetia.db;

import io.belnetia.db.history.DeepLinkRouter;
import io.reactivex.Maybe;

import java.util.List;

/**
 * The stored push messages (AppDatabase.getTaskDao, ItemDaoImpl).
 */
public interface DraftDao {

    void insert(DeepLinkRouter item);

    void deleteAll(List<DeepLinkRouter> item);

    void updateAll(List<DeepLinkRouter> item);

    void update(DeepLinkRouter item);

    DeepLinkRouter findById(int id);

    Maybe<List<DeepLinkRouter>> observeByKey(long page);

    List<DeepLinkRouter> queryAll(long startTime);

    List<DeepLinkRouter> queryAllCopy(long startTime);
}
