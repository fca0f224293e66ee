/*
 * Preset for DuckDuckGo. Its suggestion URL asks for type=list, the plain array layout that gets
 * parsed.
 */
package io.belnetia.suggest.engine;

import io.belnetia.R;

public class DuckDuckGoSearchEngine extends SearchEngine {

    public DuckDuckGoSearchEngine() {
        super("DuckDuckGo", "https://duckduckgo.com/?q=", R.drawable.ic_engine_duckduckgo,
                "https://duckduckgo.com/ac/?type=list&q=");
    }
}
