/*
 * Loads the home list again on every query and filters it in memory when the Single is subscribed.
 * Results keep the order of the home list.
 */
package io.belnetia.suggest.source;

import android.content.Context;

import io.belnetia.common.data.HomeItems;
import io.belnetia.pojo.home.HomeItem;
import io.belnetia.pojo.home.SiteItem;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggests the preset sites of the home list whose title or URL holds the typed text; all of them
 * for an empty text.
 */
public class SiteSuggestionSource implements SuggestionSource {

    private final Context context;

    public SiteSuggestionSource(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Single<List<Suggestion>> query(String text) {
        // The Single is built with fromCallable, so findSites runs only on subscription, on the
        // subscribing thread.
        return Single.fromCallable(() -> findSites(text));
    }

    private List<Suggestion> findSites(String text) {
        // Both sides are lower-cased with Locale.ROOT so case is ignored the same way under every
        // device locale. An empty query is contained in every string, which is why all sites match
        // it.
        String query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<Suggestion> result = new ArrayList<>();
        for (HomeItem item : HomeItems.load(context)) {
            // Headings are plain HomeItems and never become suggestions.
            if (item instanceof SiteItem) {
                SiteItem site = (SiteItem) item;
                if (site.getTitle().toLowerCase(Locale.ROOT).contains(query)
                        || site.getUrl().toLowerCase(Locale.ROOT).contains(query)) {
                    // A site suggestion opens the site's own URL as it is stored, unlike a search
                    // suggestion.
                    result.add(new Suggestion(site.getUrl(), site.getTitle(), site.getIconRes()));
                }
            }
        }
        return result;
    }
}
