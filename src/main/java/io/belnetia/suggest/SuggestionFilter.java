/*
 * Turns typed text into asynchronous queries and passes their results to SuggestionAdapter. Filter
 * runs performFiltering on a worker thread. For each source it disposes the previous subscription
 * and starts a new one: search suggestions run on poolScheduler, while site, bookmark and history
 * queries share one single thread, and all results are observed on the main thread. The returned
 * count is only a code: 2 for empty text, whose default site suggestions go straight to setItems,
 * and 1 otherwise, which makes publishResults run a merge.
 */
package io.belnetia.suggest;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;

import com.StringDecoder;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.history.BookmarkEntity;
import io.belnetia.db.history.HistoryEntity;
import io.belnetia.suggest.source.Suggestion;
import io.belnetia.suggest.source.SuggestionSource;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SuggestionFilter extends Filter {

    //0:nothing
    //1:apply filter results
    //2:default suggestions
    private SuggestionAdapter adapter;
    private SuggestionSource searchSource;
    private SuggestionSource siteSource;
    private Context context;
    private AppDatabase database;
    /**
     * There is one Disposable per source, so a new query cancels only the previous query of that
     * same source.
     */
    private Disposable searchSubscription;
    private Scheduler singleThreadScheduler;
    private Scheduler poolScheduler;
    private Disposable siteSubscription;
    private Disposable bookmarkSubscription;
    private Disposable historySubscription;

    public SuggestionFilter(Context context, SuggestionAdapter adapter, SuggestionSource searchSource, SuggestionSource siteSource) {
        singleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
        // The core size is 0, so idle pool threads exit after 60 seconds.
        poolScheduler = Schedulers.from(new ThreadPoolExecutor(0, 4, 60L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>()));
        this.context = context;
        this.adapter = adapter;
        this.searchSource = searchSource;
        this.siteSource = siteSource;
        this.database = AppDatabase.getInstance(context);
    }

    /**
     * Main filtering and creating new results
     * On background thread
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        final FilterResults results = new FilterResults();
        // Empty or null text shows default site suggestions instead of matches. The caches are
        // cleared first, so a later merge does not mix in results for older text.
        if (TextUtils.isEmpty(constraint)) {
            adapter.reloadSuggestions();
            if (siteSubscription != null) {
                siteSubscription.dispose();
            }
            // The site source is queried with a fixed decoded value here, not with the typed text.
            siteSubscription = siteSource.query(StringDecoder.decode(new byte[]{}, "")).subscribeOn(singleThreadScheduler)
                         .observeOn(AndroidSchedulers.mainThread()).subscribe(suggestions -> {
                        showDefaultSuggestions(suggestions);
                    });
            results.count = 2;
            return results;
        }

        // The query is lower-cased in the default locale and trimmed, so "  Maps " becomes "maps".
        String query = constraint.toString().toLowerCase(Locale.getDefault()).trim();

        // Disposing the old subscription first drops any result of an older query that has not yet
        // been delivered, so fast typing shows results for the latest text.
        if (searchSubscription != null) {
            searchSubscription.dispose();
        }
        searchSubscription = searchSource.query(query).subscribeOn(poolScheduler)
                       .observeOn(AndroidSchedulers.mainThread()).subscribe(suggestions -> {
                    showSearchSuggestions(suggestions);
                });

        if (siteSubscription != null) {
            siteSubscription.dispose();
        }
        siteSubscription = siteSource.query(query).subscribeOn(singleThreadScheduler)
                                     .observeOn(AndroidSchedulers.mainThread()).subscribe(suggestions -> {
                    showSiteSuggestions(suggestions);
                });

        if (bookmarkSubscription != null) {
            bookmarkSubscription.dispose();
        }
        // The query is wrapped in a decoded prefix and suffix, and at most 5 rows are requested,
        // which matches the adapter's limit of five.
        bookmarkSubscription = database.getBookmarkDao().search(StringDecoder.decode(new byte[]{}, "") + query + StringDecoder.decode(new byte[]{}, ""), 5).subscribeOn(singleThreadScheduler)
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(bookmarks -> {
                    showBookmarks(bookmarks);
                });

        if (historySubscription != null) {
            historySubscription.dispose();
        }
        historySubscription = database.getHistoryDao().search(StringDecoder.decode(new byte[]{}, "") + query + StringDecoder.decode(new byte[]{}, ""), 5).subscribeOn(singleThreadScheduler)
                              .observeOn(AndroidSchedulers.mainThread()).subscribe(history -> {
                    showHistory(history);
                });

        // Results arrive later through the subscriptions; the count of 1 only tells publishResults
        // to refresh.
        results.count = 1;
        return results;
    }

    private void showDefaultSuggestions(List<Suggestion> results) {
        // Default suggestions are shown as they are, without the merge, the sort or the five-item
        // limit.
        adapter.setItems(results);
    }

    private void showSearchSuggestions(List<Suggestion> suggestions) {
        // Each show method passes null for the other sources, so the adapter keeps their cached
        // lists.
        adapter.loadSuggestions(null, null, suggestions, null);
    }

    private void showSiteSuggestions(List<Suggestion> suggestions) {
        adapter.loadSuggestions(null, null, null, suggestions);
    }

    private void showBookmarks(List<BookmarkEntity> bookmarks) {
        adapter.loadSuggestions(bookmarks, null, null, null);
    }

    private void showHistory(List<HistoryEntity> history) {
        adapter.loadSuggestions(null, history, null, null);
    }

    /**
     * Publish the results to UI on the main thread
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        //Apply filter results to adapter
        if (results.count == 1) {
            // With all arguments null, no cache changes; the current caches are merged and shown
            // again, possibly still holding results for earlier text until the new queries
            // deliver.
            adapter.loadSuggestions(null, null, null, null);
        }
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // A chosen suggestion turns into its URL, not its title.
        Suggestion suggestion = (Suggestion) resultValue;
        return suggestion.getUrl();
    }

}
