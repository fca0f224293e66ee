/*
 * Holds fixed values for one engine; subclasses only pass constants to the protected constructor.
 * Users append an encoded query to searchUrl or suggestUrl. Both therefore end where the query
 * text belongs, for example "search?q=".
 */
package io.belnetia.suggest.engine;

/**
 * A search engine of the address bar: its name (the stored choice), the URL that a query is appended
 * to, its icon, and the URL of its suggestion service (OpenSearch format; null where it has none).
 */
public abstract class SearchEngine {

    private final String name;
    private final String searchUrl;
    private final int iconRes;
    private final String suggestUrl;

    protected SearchEngine(String name, String searchUrl, int iconRes, String suggestUrl) {
        this.name = name;
        this.searchUrl = searchUrl;
        this.iconRes = iconRes;
        this.suggestUrl = suggestUrl;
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

    /**
     * Null means no suggestion service. SearchSuggestionSource then returns an empty list without
     * sending a request.
     */
    public String getSuggestUrl() {
        return suggestUrl;
    }
}
