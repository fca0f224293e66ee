/*
 * Carries a bookmark's title, URL and thumbnail. The constructor sets only these three and leaves
 * id at 0.
 */
package io.belnetia.db.history;

import android.graphics.Bitmap;

/**
 * A bookmark row (BookmarkDaoImpl, AppDatabase.getBookmarkDao).
 */
public class BookmarkEntity {

    public int id;
    public String title;
    public String url;
    public Bitmap thumbnail;

    public BookmarkEntity(String title, String url, Bitmap thumbnail) {
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
    }
}
