/*
 * Declares page storage: insert one, delete any number via varargs, stream up to a limit, and look
 * one up by URL.
 */
package io.belnetia.db;

import io.belnetia.db.history.PageEntity;
import io.reactivex.Flowable;

import java.util.List;

/**
 * The sites of the home page grid (AppDatabase.getPageDao, PageDaoImpl).
 */
public interface PageDao {

    void insert(PageEntity page);

    void delete(PageEntity... pages);

    Flowable<List<PageEntity>> loadPages(int limit);

    PageEntity loadPage(String url);
}
