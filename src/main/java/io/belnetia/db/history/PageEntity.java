/*
 * Holds one site for the home grid. The three-argument constructor leaves order at 0, the value
 * for a visited site. The four-argument one also sets a preset grid place. id and ts start at 0,
 * and visitCount starts at 0 until something counts it.
 */
package io.belnetia.db.history;

import android.graphics.Bitmap;

/**
 * A site of the home page grid (PageDaoImpl, AppDatabase.getPageDao): a preset site has its place
 * in the grid as order (1, 2, ...), a visited site has order 0.
 */
public class PageEntity {

    public long id;
    public String url;
    public String title;
    public long ts;
    public int order;
    public Bitmap icon;
    // Counted by SocialIconCache; the table has no column for it, so it is not stored.
    public int visitCount;

    public PageEntity(String url, String title, Bitmap icon) {
        this.url = url;
        this.title = title;
        this.icon = icon;
    }

    public PageEntity(String url, String title, Bitmap icon, int order) {
        this(url, title, icon);
        this.order = order;
    }
}
