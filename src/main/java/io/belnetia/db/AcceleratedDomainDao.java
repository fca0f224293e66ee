/*
 * Declares storage for accelerated domains: insert one and get its row id, delete a batch, or
 * observe all of them as a stream that re-emits.
 */
package io.belnetia.db;

import io.belnetia.db.history.AcceleratedDomain;
import io.reactivex.Flowable;

import java.util.List;

/**
 * The accelerated domains (AppDatabase.getAcceleratedDomainDao, AcceleratedDomainDaoImpl).
 */
public interface AcceleratedDomainDao {

    long insert(AcceleratedDomain domain);

    void deleteAll(List<AcceleratedDomain> domains);

    /**
     * Room re-runs the query and emits a fresh list whenever the table changes.
     */
    Flowable<List<AcceleratedDomain>> getAll();
}
