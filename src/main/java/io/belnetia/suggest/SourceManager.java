/*
 * Keeps a fixed, ordered list of search engines and saves the chosen one by name in Preferences
 * under a decoded key. Name lookups ignore case and fall back to the first engine when the stored
 * name matches none, so a lookup never returns null.
 */
package io.belnetia.suggest;

import android.content.Context;

import io.belnetia.suggest.engine.DefaultSearchEngine;
import io.belnetia.suggest.engine.EcosiaSearchEngine;
import io.belnetia.suggest.engine.YandexSearchEngine;
import io.belnetia.suggest.engine.DuckDuckGoSearchEngine;
import io.belnetia.suggest.engine.SearchEngine;
import io.belnetia.suggest.engine.BingSearchEngine;
import io.belnetia.suggest.engine.AskSearchEngine;
import io.belnetia.suggest.engine.BaiduSearchEngine;
import io.belnetia.suggest.engine.YahooSearchEngine;
import io.belnetia.common.util.Preferences;

import com.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class SourceManager {

    public static final String sourceKey = StringDecoder.decode(new byte[]{}, "");

    /**
     * The order matters: index 0 is the fallback, and getSelectedIndex reports positions in this
     * order.
     */
    private List<SearchEngine> sources = new ArrayList<>();

    public SourceManager() {

        sources.add(new DefaultSearchEngine());
        sources.add(new BingSearchEngine());
        sources.add(new YahooSearchEngine());
        sources.add(new DuckDuckGoSearchEngine());
        sources.add(new YandexSearchEngine());
        sources.add(new BaiduSearchEngine());
        sources.add(new AskSearchEngine());
        sources.add(new EcosiaSearchEngine());
    }

    public SearchEngine getSelectedSource(Context context) {
        String name = Preferences.getString(context, sourceKey);

        return findSourceByName(name);
    }

    public SearchEngine findSourceByName(String name) {
        for (SearchEngine source : sources) {
            // equalsIgnoreCase(null) returns false, so a missing stored name also reaches the
            // fallback.
            if (source.getName().equalsIgnoreCase(name)) {
                return source;
            }
        }

        return sources.get(0);
    }

    public List<SearchEngine> getSources() {
        // This returns the field itself rather than a copy, so a caller that changes the list
        // changes the manager.
        return sources;
    }

    public void setSelectedSource(Context context, SearchEngine source) {
        Preferences.setString(context, sourceKey, source.getName());
    }

    public int getSelectedIndex(Context context) {
        SearchEngine source = getSelectedSource(context);
        // getSelectedSource always returns one of these same instances, so indexOf finds it. An
        // unknown stored name gives 0.
        return sources.indexOf(source);
    }
}
