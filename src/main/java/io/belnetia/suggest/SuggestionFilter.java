package io.belnetia.suggest;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;

import com.StringDecoder;

import io.reactivex.functions.Consumer;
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
    private SuggestionSource sourceA;
    private SuggestionSource sourceB;
    private Context context;
    private AppDatabase database;
    private Disposable sourceASubscription;
    private Scheduler singleThreadScheduler;
    private Scheduler poolScheduler;
    private Disposable sourceBSubscription;
    private Disposable bookmarkSubscription;
    private Disposable historySubscription;

    public SuggestionFilter(Context context, SuggestionAdapter adapter, SuggestionSource sourceA, SuggestionSource sourceB) {
        singleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
        poolScheduler = Schedulers.from(new ThreadPoolExecutor(0, 4, 60L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>()));
        this.context = context;
        this.adapter = adapter;
        this.sourceA = sourceA;
        this.sourceB = sourceB;
        this.database = AppDatabase.getInstance(context);
    }

    /**
     * Main filtering and creating new results
     * On background thread
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        final FilterResults results = new FilterResults();
        if (TextUtils.isEmpty(constraint)) {
            adapter.reloadSuggestions();
            if (sourceBSubscription != null) {
                sourceBSubscription.dispose();
            }
            sourceBSubscription = sourceB.query(StringDecoder.decode(new byte[]{}, "")).subscribeOn(singleThreadScheduler)
                         .observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<List<Suggestion>>) s -> {
                        showDefaultSuggestions(s);
                    });
            results.count = 2;
            return results;
        }

        String filter = constraint.toString().toLowerCase(Locale.getDefault()).trim();

        if (sourceASubscription != null) {
            sourceASubscription.dispose();
        }
        sourceASubscription = sourceA.query(filter).subscribeOn(poolScheduler)
                       .observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<List<Suggestion>>) s -> {
                    showSourceASuggestions(s);
                });

        if (sourceBSubscription != null) {
            sourceBSubscription.dispose();
        }
        sourceBSubscription = sourceB.query(filter).subscribeOn(singleThreadScheduler)
                                     .observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<List<Suggestion>>) s -> {
                    showSourceBSuggestions(s);
                });

        if (bookmarkSubscription != null) {
            bookmarkSubscription.dispose();
        }
        bookmarkSubscription = database.getBookmarkDao().search(StringDecoder.decode(new byte[]{}, "") + filter + StringDecoder.decode(new byte[]{}, ""), 5).subscribeOn(singleThreadScheduler)
                                .observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<List<BookmarkEntity>>) b -> {
                    showBookmarks(b);
                });

        if (historySubscription != null) {
            historySubscription.dispose();
        }
        historySubscription = database.getHistoryDao().search(StringDecoder.decode(new byte[]{}, "") + filter + StringDecoder.decode(new byte[]{}, ""), 5).subscribeOn(singleThreadScheduler)
                              .observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<List<HistoryEntity>>) l -> {
                    showHistory(l);
                });

        results.count = 1;
        return results;
    }

    private void showDefaultSuggestions(List<Suggestion> results) {
        adapter.setItems(results);
    }

    private void showSourceASuggestions(List<Suggestion> suggestions) {
        adapter.loadSuggestions(null, null, suggestions, null);
    }

    private void showSourceBSuggestions(List<Suggestion> suggestions) {
        adapter.loadSuggestions(null, null, null, suggestions);
    }

    private void showBookmarks(List<BookmarkEntity> suggestions) {
        adapter.loadSuggestions(suggestions, null, null, null);
    }

    private void showHistory(List<HistoryEntity> suggestions) {
        adapter.loadSuggestions(null, suggestions, null, null);
    }

    /**
     * Publish the results to UI on the main thread
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        //Apply filter results to adapter
        if (results.count == 1) {
            adapter.loadSuggestions(null, null, null, null);
        }
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        Suggestion suggestion = (Suggestion) resultValue;
        return suggestion.getUrl();
    }

}
