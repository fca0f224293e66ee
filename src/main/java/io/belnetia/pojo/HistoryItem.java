/*
 * Wraps a HistoryEntity for the list, exposing its name, path and bitmap as title, URL and
 * favicon. It adds a selected flag that lives only in memory and is not written to the entity.
 */
package io.belnetia.pojo;

import android.graphics.Bitmap;

import io.belnetia.db.history.HistoryEntity;

/**
 * A page of the history list, with its selection.
 */
public class HistoryItem {

    private final HistoryEntity entity;
    /**
     * Starts false for every new wrapper.
     */
    private boolean selected;

    public HistoryItem(HistoryEntity entity) {
        this.entity = entity;
    }

    /**
     * Returns the wrapped entity itself, so a delete targets the original row.
     */
    public HistoryEntity toEntity() {
        return entity;
    }

    public int getId() {
        return entity.id;
    }

    public String getTitle() {
        return entity.name;
    }

    public String getUrl() {
        return entity.path;
    }

    public Bitmap getFavicon() {
        return entity.bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
