/*
 * View model for the main screen that wraps the shared TabManager and a SourceManager for search
 * engines, forwarding each call to one of them. resetVideos resets the current tab and posts
 * KEY_UPDATE with a null value as a refresh signal. getExtractorScript resolves a URL to an
 * extractor and returns its setup script, or null when none matches.
 */
package io.belnetia.mvvm.viewmodel;

import android.content.Context;

import com.StringDecoder;

import io.belnetia.pojo.TabManager;
import io.belnetia.pojo.WebTab;
import io.belnetia.suggest.SourceManager;
import io.belnetia.suggest.engine.SearchEngine;

import java.util.List;

public class MainViewModel extends cn.uc.android.lib.valuebinding.model.ValueModel {

    public static final String KEY_UPDATE = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_CLEAR = StringDecoder.decode(new byte[]{}, "");

    private TabManager tabManager;
    private SourceManager sourceManager;

    public MainViewModel() {
        // TabManager is one shared instance. Each view model gets its own SourceManager.
        tabManager = TabManager.getInstance();
        sourceManager = new SourceManager();
    }

    public void saveTabs() {
        tabManager.save();
    }

    public void resetVideos() {
        getCurrentTab().reset();
        // The value is null, so observers react to the key being set, not to its content.
        setValue(KEY_UPDATE, null);
    }

    public void setSearchEngine(Context context, SearchEngine engine) {
        sourceManager.setSelectedSource(context, engine);
    }

    public List<SearchEngine> getSearchEngines() {
        return sourceManager.getSources();
    }

    public int getSearchEngineIndex(Context context) {
        return sourceManager.getSelectedIndex(context);
    }

    public SearchEngine getSearchEngine(Context context) {
        return sourceManager.getSelectedSource(context);
    }

    public String getExtractorScript(String url) {
        com.fensadex.Extractor extractor = com.fensadex.UrlResolver.resolve(url);
        // No matching extractor for the URL yields null.
        if (extractor != null) {
            return extractor.getSetupScript();
        }
        return null;
    }

    public TabManager getTabManager() {
        return tabManager;
    }

    public WebTab getCurrentTab() {
        return tabManager.getCurrentTab();
    }
}
