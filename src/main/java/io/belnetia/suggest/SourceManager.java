package io.belnetia.suggest;

import android.content.Context;

import io.belnetia.suggest.engine.DefaultSearchEngine;
import io.belnetia.suggest.engine.EighthSearchEngine;
import io.belnetia.suggest.engine.FifthSearchEngine;
import io.belnetia.suggest.engine.FourthSearchEngine;
import io.belnetia.suggest.engine.SearchEngine;
import io.belnetia.suggest.engine.SecondSearchEngine;
import io.belnetia.suggest.engine.SeventhSearchEngine;
import io.belnetia.suggest.engine.SixthSearchEngine;
import io.belnetia.suggest.engine.ThirdSearchEngine;
import io.belnetia.common.util.Preferences;

import com.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class SourceManager {

    public static final String sourceKey = StringDecoder.decode(new byte[]{}, "");

    private List<SearchEngine> sources = new ArrayList<>();

    public SourceManager() {

        sources.add(new DefaultSearchEngine());
        sources.add(new SecondSearchEngine());
        sources.add(new ThirdSearchEngine());
        sources.add(new FourthSearchEngine());
        sources.add(new FifthSearchEngine());
        sources.add(new SixthSearchEngine());
        sources.add(new SeventhSearchEngine());
        sources.add(new EighthSearchEngine());
    }

    public SearchEngine getSelectedSource(Context context) {
        String name = Preferences.getString(context, sourceKey);

        return findSourceByName(name);
    }

    public SearchEngine findSourceByName(String name) {
        for (SearchEngine source : sources) {
            if (source.getName().equalsIgnoreCase(name)) {
                return source;
            }
        }

        return sources.get(0);
    }

    public List<SearchEngine> getSources() {
        return sources;
    }

    public void setSelectedSource(Context context, SearchEngine source) {
        Preferences.setString(context, sourceKey, source.getName());
    }

    public int getSelectedIndex(Context context) {
        SearchEngine source = getSelectedSource(context);
        return sources.indexOf(source);
    }
}
