package io.belnetia.suggest.engine;

import io.belnetia.R;

public class SixthSearchEngine extends SearchEngine {

    public SixthSearchEngine() {
        super("Baidu", "https://www.baidu.com/s?wd=", R.drawable.ic_engine_baidu,
                "https://suggestion.baidu.com/su?ie=utf-8&action=opensearch&wd=");
    }
}
