/*
 * Preset for Ask with a search URL and icon. It has no suggestion service, so that is null.
 */
package io.belnetia.suggest.engine;

import io.belnetia.R;

public class AskSearchEngine extends SearchEngine {

    public AskSearchEngine() {
        super("Ask", "https://www.ask.com/web?q=", R.drawable.ic_engine_ask,
                null);
    }
}
