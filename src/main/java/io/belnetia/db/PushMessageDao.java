/*
 * Declares push message storage: insert, delete or update entities, find one by id, get expired
 * messages as a Maybe, and list due or waiting messages synchronously from a start time.
 */
package io.belnetia.db;

import io.belnetia.db.history.PushMessage;
import io.reactivex.Maybe;

import java.util.List;

/**
 * The stored push messages (AppDatabase.getPushMessageDao, PushMessageDaoImpl).
 */
public interface PushMessageDao {

    void insert(PushMessage item);

    void deleteAll(List<PushMessage> items);

    void updateAll(List<PushMessage> items);

    void update(PushMessage item);

    PushMessage findById(int id);

    Maybe<List<PushMessage>> queryExpired(long now);

    List<PushMessage> queryDue(long startTime);

    List<PushMessage> queryWaiting(long startTime);
}
