/*
 * Adds a URL and a drawable resource id to a HomeItem. SiteSuggestionSource matches typed text
 * against the title and URL, and it reuses the icon id unchanged.
 */
package io.belnetia.pojo.home;

/**
 * A preset site of the home list: its title, URL and icon.
 */
public class SiteItem extends HomeItem {

    private final String url;
    private final int iconRes;

    public SiteItem(String title, String url, int iconRes) {
        super(title);
        this.url = url;
        this.iconRes = iconRes;
    }

    public String getUrl() {
        return url;
    }

    public int getIconRes() {
        return iconRes;
    }
}
