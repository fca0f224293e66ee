/*
 * Base entry of the home list that holds just a title. SiteItem adds a URL and an icon, so
 * instanceof separates sites from headings.
 */
package io.belnetia.pojo.home;

/**
 * An entry of the home list; a plain one is a heading.
 */
public class HomeItem {

    private final String title;

    public HomeItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
