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
    private SourceManager storage;

    public MainViewModel() {
        tabManager = TabManager.getInstance();
        storage = new SourceManager();
    }

    public void saveTabs() {
        tabManager.save();
    }

    public void clearAll() {
        getPrefs().reset();
        setValue(KEY_UPDATE, (Object) null);
    }

    public void storeItem(Context context, SearchEngine engine) {
        storage.setSelectedSource(context, engine);
    }

    public List<SearchEngine> getItems() {
        return storage.getSources();
    }

    public int countItems(Context context) {
        return storage.getSelectedIndex(context);
    }

    public SearchEngine getItem(Context context) {
        return storage.getSelectedSource(context);
    }

    public String extractSource(String str) {
        com.fensadex.Extractor result = com.fensadex.UrlResolver.resolve(str);
        if (result != null) {
            return result.getSetupScript();
        }
        return null;
    }

    public TabManager getTabManager() {
        return tabManager;
    }

    public WebTab getPrefs() {
        return tabManager.getCurrentTab();
    }
}
