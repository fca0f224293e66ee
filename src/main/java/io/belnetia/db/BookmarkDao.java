/*
 * Declares the bookmark store: insert one entity, delete a list, stream every row, and search by
 * keyword with a result limit.
 */
package io.belnetia.db;

import io.belnetia.db.history.BookmarkEntity;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * The bookmarks (AppDatabase.getBookmarkDao, BookmarkDaoImpl).
 */
public interface BookmarkDao {

    void insert(BookmarkEntity bookmark);

    void deleteAll(List<BookmarkEntity> bookmarks);

    Flowable<List<BookmarkEntity>> getAll();

    Single<List<BookmarkEntity>> search(String keyword, int limit);
}
