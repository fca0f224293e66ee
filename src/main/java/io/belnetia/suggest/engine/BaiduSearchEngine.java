/*
 * Preset for Baidu. The query follows wd= in both URLs, and the suggestion URL asks for UTF-8
 * OpenSearch output.
 */
package io.belnetia.suggest.engine;

import io.belnetia.R;

public class BaiduSearchEngine extends SearchEngine {

    public BaiduSearchEngine() {
        super("Baidu", "https://www.baidu.com/s?wd=", R.drawable.ic_engine_baidu,
                "https://suggestion.baidu.com/su?ie=utf-8&action=opensearch&wd=");
    }
}
