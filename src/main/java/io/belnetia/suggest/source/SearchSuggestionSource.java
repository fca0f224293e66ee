package io.belnetia.suggest.source;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import io.belnetia.R;
import io.belnetia.suggest.SourceManager;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Suggests searching for the typed text with the chosen search engine (no suggestion server).
 */
public class SearchSuggestionSource implements SuggestionSource {

    private final Context context;

    public SearchSuggestionSource(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Single<List<Suggestion>> query(String text) {
        return Single.fromCallable(() -> search(text));
    }

    private List<Suggestion> search(String text) {
        String query = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(query)) {
            return Collections.emptyList();
        }
        String url = new SourceManager().getSelectedSource(context).getSearchUrl() + Uri.encode(query);
        List<Suggestion> result = new ArrayList<>(1);
        result.add(new Suggestion(url, query, R.drawable.fm_ic_search));
        return result;
    }
}
