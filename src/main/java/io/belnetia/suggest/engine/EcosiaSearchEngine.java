/*
 * Preset for Ecosia. Its suggestion URL asks for type=list, the array layout
 * SearchSuggestionSource reads.
 */
package io.belnetia.suggest.engine;

import io.belnetia.R;

public class EcosiaSearchEngine extends SearchEngine {

    public EcosiaSearchEngine() {
        super("Ecosia", "https://www.ecosia.org/search?q=", R.drawable.ic_engine_ecosia,
                "https://ac.ecosia.org/autocomplete?type=list&q=");
    }
}
