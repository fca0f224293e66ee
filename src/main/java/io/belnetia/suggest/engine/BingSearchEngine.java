/*
 * Preset for Bing. The query is appended to both its search URL and its OpenSearch suggestion URL.
 */
package io.belnetia.suggest.engine;

import io.belnetia.R;

public class BingSearchEngine extends SearchEngine {

    public BingSearchEngine() {
        super("Bing", "https://www.bing.com/search?q=", R.drawable.ic_engine_bing,
                "https://api.bing.com/osjson.aspx?query=");
    }
}
