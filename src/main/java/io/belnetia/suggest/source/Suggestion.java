/*
 * Immutable value for one suggestion row. iconRes is a drawable resource id, either the search
 * icon or a preset site's own icon.
 */
package io.belnetia.suggest.source;

/**
 * One row of the address bar's suggestions: the URL it opens, its title and its icon.
 */
public class Suggestion {

    private final String url;
    private final String title;
    private final int iconRes;

    public Suggestion(String url, String title, int iconRes) {
        this.url = url;
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
