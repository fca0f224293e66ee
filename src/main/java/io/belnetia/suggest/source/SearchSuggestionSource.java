/*
 * Wraps a blocking HTTP call in a Single built with fromCallable. Nothing is sent until
 * subscription, and the request runs on whichever thread subscribes. The selected engine is looked
 * up on every query, so a changed choice applies to the next query.
 */
package io.belnetia.suggest.source;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import cn.uc.library.easydownload.http.HttpClientProvider;
import io.belnetia.R;
import io.belnetia.suggest.SourceManager;
import io.belnetia.suggest.StreamUtils;
import io.belnetia.suggest.engine.SearchEngine;
import io.reactivex.Single;
import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks the chosen search engine's suggestion service (OpenSearch format: [query, [s1, s2, ...]]) for the
 * typed text; each suggestion is a search with the engine. Empty when the engine has no such service, on
 * no network or on a bad answer.
 */
public class SearchSuggestionSource implements SuggestionSource {

    /**
     * Caps the rows taken from the engine's answer, however many it returns.
     */
    private static final int MAX_ITEMS = 5;

    private final Context context;

    public SearchSuggestionSource(Context context) {
        // Keeps only the application context, so this source holds on to no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Single<List<Suggestion>> query(String text) {
        return Single.fromCallable(() -> search(text));
    }

    private List<Suggestion> search(String text) {
        // Trimming makes whitespace-only input count as empty, so no request is sent for it.
        String query = text == null ? "" : text.trim();
        SearchEngine engine = new SourceManager().getSelectedSource(context);
        if (TextUtils.isEmpty(query) || engine.getSuggestUrl() == null) {
            return Collections.emptyList();
        }
        // The query is URL-encoded and appended. For example, "cat videos" becomes
        // "...q=cat%20videos".
        Request request = new Request.Builder().url(engine.getSuggestUrl() + Uri.encode(query)).build();
        // try-with-resources closes the response, and with it the body, on every return path.
        try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return Collections.emptyList();
            }
            String body = StreamUtils.readStream(response.body().byteStream(), "UTF-8");
            // Element 1 of [query, [s1, s2, ...]] holds the suggestions. Any other shape throws,
            // and the catch below turns that into an empty list.
            JsonArray suggestions = JsonParser.parseString(body).getAsJsonArray().get(1).getAsJsonArray();
            List<Suggestion> result = new ArrayList<>(MAX_ITEMS);
            // Stops at MAX_ITEMS: 8 suggestions give 5 rows, and 3 give 3.
            for (int i = 0; i < suggestions.size() && result.size() < MAX_ITEMS; i++) {
                String suggestion = suggestions.get(i).getAsString();
                // Each row opens a search for its own text with the same engine, encoded the same
                // way as the query.
                result.add(new Suggestion(engine.getSearchUrl() + Uri.encode(suggestion), suggestion,
                        R.drawable.fm_ic_search));
            }
            return result;
        } catch (Exception e) {
            // HTTP, network and parsing failures all end in an empty list, so this Single does not
            // signal an error from here.
            return Collections.emptyList();
        }
    }
}
