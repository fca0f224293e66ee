package io.belnetia.suggest.engine;

/**
 * A search engine of the address bar: its name (the stored choice), the URL that a query is appended
 * to, and its icon.
 */
public abstract class SearchEngine {

    private final String name;
    private final String searchUrl;
    private final int iconRes;

    protected SearchEngine(String name, String searchUrl, int iconRes) {
        this.name = name;
        this.searchUrl = searchUrl;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public int getIconRes() {
        return iconRes;
    }
}
