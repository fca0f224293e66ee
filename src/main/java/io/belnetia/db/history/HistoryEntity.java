/*
 * Plain holder for one history page. The constructor fills name, path and bitmap and leaves id at
 * its default of 0.
 */
package io.belnetia.db.history;

import android.graphics.Bitmap;

/**
 * A visited page of the browsing history (HistoryDaoImpl, AppDatabase.getHistoryDao): its title (name),
 * its URL (path) and its icon (bitmap).
 */
public class HistoryEntity {

    public int id;
    public String name;
    public String path;
    public Bitmap bitmap;

    public HistoryEntity(String name, String path, Bitmap bitmap) {
        this.name = name;
        this.path = path;
        this.bitmap = bitmap;
    }
}
