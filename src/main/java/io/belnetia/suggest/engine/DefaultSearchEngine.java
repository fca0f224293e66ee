/*
 * Preset named Google. The typed query is appended after q= in both its search URL and its
 * suggestion URL.
 */
package io.belnetia.suggest.engine;

import io.belnetia.R;

public class DefaultSearchEngine extends SearchEngine {

    public DefaultSearchEngine() {
        super("Google", "https://www.google.com/search?q=", R.drawable.ic_engine_google,
                "https://suggestqueries.google.com/complete/search?client=firefox&q=");
    }
}
