/*
 * Preset for Yahoo. The query follows p= for search and command= for suggestions, which are
 * requested as fxjson.
 */
package io.belnetia.suggest.engine;

import io.belnetia.R;

public class YahooSearchEngine extends SearchEngine {

    public YahooSearchEngine() {
        super("Yahoo", "https://search.yahoo.com/search?p=", R.drawable.ic_engine_yahoo,
                "https://search.yahoo.com/sugg/ff?output=fxjson&command=");
    }
}
