/*
 * Preset for Yandex. The query follows text= for search and part= for suggestions.
 */
package io.belnetia.suggest.engine;

import io.belnetia.R;

public class YandexSearchEngine extends SearchEngine {

    public YandexSearchEngine() {
        super("Yandex", "https://yandex.com/search/?text=", R.drawable.ic_engine_yandex,
                "https://suggest.yandex.com/suggest-ff.cgi?part=");
    }
}
