package io.belnetia.db;

import io.belnetia.db.history.BookmarkEntity;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * The bookmarks (AppDatabase.getImageDao, ImageDaoImpl).
 */
public interface HistoryDao {

    void insert(BookmarkEntity imageTable);

    void deleteAll(List<BookmarkEntity> imageTables);

    Flowable<List<BookmarkEntity>> getAll();

    Single<List<BookmarkEntity>> getImages(String url, int limit);
}
