/*
 * Wraps a stored BookmarkEntity for the list screen. The getters read straight from the entity.
 * The selected flag lives only in this wrapper, so a new wrapper of the same entity starts
 * unselected.
 */
package io.belnetia.pojo;

import android.graphics.Bitmap;

import io.belnetia.db.history.BookmarkEntity;

/**
 * A bookmark of the list, with its selection in edit mode.
 */
public class Bookmark {

    private final BookmarkEntity entity;
    private boolean selected;

    public Bookmark(BookmarkEntity entity) {
        this.entity = entity;
    }

    /**
     * Returns the wrapped entity itself, so changes to it show through this wrapper's getters.
     */
    public BookmarkEntity toEntity() {
        return entity;
    }

    public int getId() {
        return entity.id;
    }

    public String getTitle() {
        return entity.title;
    }

    public String getUrl() {
        return entity.url;
    }

    public Bitmap getFavicon() {
        return entity.thumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
