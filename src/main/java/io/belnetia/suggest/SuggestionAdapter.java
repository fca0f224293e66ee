/*
 * Backs an autocomplete list of up to five suggestions drawn from site shortcuts, bookmarks,
 * search suggestions and history. SuggestionFilter calls loadSuggestions with one source filled in
 * and the others null. That source's cached list is replaced, all four caches are merged on a
 * single-thread scheduler and sorted by icon kind, and the result replaces the visible list on the
 * main thread. setItems skips the merge and is used for the default suggestions.
 */
package io.belnetia.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.R;
import io.belnetia.common.data.HomeItems;
import io.belnetia.db.history.BookmarkEntity;
import io.belnetia.db.history.HistoryEntity;
import io.belnetia.pojo.home.HomeItem;
import io.belnetia.pojo.home.SiteItem;
import io.belnetia.suggest.source.SearchSuggestionSource;
import io.belnetia.suggest.source.SiteSuggestionSource;
import io.belnetia.suggest.source.Suggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

public class SuggestionAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private SuggestionFilter filter;
    /**
     * This is the only list that getCount, getItem and getView read.
     */
    private List<Suggestion> visibleItems = new ArrayList<>(5);
    /**
     * Per-source caches are kept between calls, so each partial update can be merged with the
     * latest results of the other sources.
     */
    private List<Suggestion> historyItems = new ArrayList<>(5);
    private List<Suggestion> bookmarkItems = new ArrayList<>(5);
    private List<Suggestion> searchItems = new ArrayList<>(5);
    private List<Suggestion> siteItems = new ArrayList<>();
    /**
     * A single thread makes merges and cache clears run one at a time, in the order they were
     * submitted.
     */
    private Scheduler executor = Schedulers.from(Executors.newSingleThreadExecutor());
    private Comparator<Suggestion> comparator = (o1, o2) -> SuggestionAdapter.compareSuggestions(o1, o2);

    public SuggestionAdapter(Context context) {
        this.context = context;
        this.filter = new SuggestionFilter(context, this, new SearchSuggestionSource(context), new SiteSuggestionSource(context));

        List<HomeItem> list = HomeItems.load(context);
        // The loop starts at 1, so the first home item is never offered. Only SiteItem entries
        // become site suggestions.
        for (int i = 1; i < list.size(); i++) {
            HomeItem item = list.get(i);
            if (item instanceof SiteItem) {
                SiteItem srcItem = (SiteItem) item;
                Suggestion sgItem = new Suggestion(srcItem.getUrl(), item.getTitle(), srcItem.getIconRes());
                siteItems.add(sgItem);
            }
        }
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Rows are recycled: a view is inflated only when none is passed in, and the ViewHolder
        // stored in its tag avoids repeated findViewById calls.
        if (oldView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_suggestion_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = oldView;
            holder = (ViewHolder) view.getTag();
        }

        Suggestion item = visibleItems.get(position);
        holder.title.setText(item.getTitle());
        holder.icon.setImageResource(item.getIconRes());
        holder.url.setText(item.getUrl());

        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public void setItems(List<Suggestion> payload) {
        visibleItems.clear();
        visibleItems.addAll(payload);
        notifyDataSetChanged();
    }

    public void reloadSuggestions() {
        // Clears the four caches on the merge thread, so the next merge starts from empty lists.
        // visibleItems is left as it is.
        Completable.fromAction(() -> clearAllItems()).subscribeOn(executor).subscribe();
    }

    private void clearAllItems() {
        bookmarkItems.clear();
        historyItems.clear();
        searchItems.clear();
        siteItems.clear();
    }

    public void loadSuggestions(List<BookmarkEntity> bookmarks, List<HistoryEntity> history, List<Suggestion> searchSuggestions, List<Suggestion> siteSuggestions) {
        // The merge runs on executor and its result comes back on the main thread, because
        // replaceItems changes what the list displays.
        Single.create((SingleOnSubscribe<List<Suggestion>>) emitter -> {
            mergeSuggestions(bookmarks, history, searchSuggestions, siteSuggestions, emitter);
        }).subscribeOn(executor).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            replaceItems(list);
        });
    }

    private void mergeSuggestions(List<BookmarkEntity> bookmarks, List<HistoryEntity> history, List<Suggestion> searchSuggestions, List<Suggestion> siteSuggestions, SingleEmitter<List<Suggestion>> emitter) {
        List<Suggestion> keeps = new ArrayList<>();

        // A null argument means that source has no update and its cache is kept. A non-null list,
        // even an empty one, replaces the cache.
        if (bookmarks != null) {
            bookmarkItems.clear();
            for (BookmarkEntity bookmark : bookmarks) {
                // The icon resource marks which source a suggestion came from, and
                // compareSuggestions sorts on it.
                bookmarkItems.add(new Suggestion(bookmark.url, bookmark.title, R.drawable.ic_bookmark_border_black_24dp));
            }
        }

        if (history != null) {
            historyItems.clear();
            for (HistoryEntity entry : history) {
                historyItems.add(new Suggestion(entry.path, entry.name, R.drawable.ic_history_black_24dp));
            }
        }

        if (searchSuggestions != null) {
            searchItems.clear();
            searchItems.addAll(searchSuggestions);
        }

        if (siteSuggestions != null) {
            siteItems.clear();
            siteItems.addAll(siteSuggestions);
        }

        Iterator<Suggestion> bookmarkIt = bookmarkItems.iterator();
        Iterator<Suggestion> historyIt = historyItems.iterator();
        Iterator<Suggestion> searchIt = searchItems.iterator();
        Iterator<Suggestion> siteIt = siteItems.iterator();

        // Each round takes one item from each source in the order site, bookmark, search, history,
        // until five are kept or all sources are used up. Example with 3 sites, 2 bookmarks, 4
        // searches and 1 history: round one adds one of each (4 kept), round two adds a site (5
        // kept) and the loop stops.
        while (keeps.size() < 5 && (bookmarkIt.hasNext() || historyIt.hasNext() || searchIt.hasNext() || siteIt.hasNext())) {
            if (siteIt.hasNext()) {
                keeps.add(siteIt.next());
            }
            if (bookmarkIt.hasNext() && keeps.size() < 5) {
                keeps.add(bookmarkIt.next());
            }
            if (searchIt.hasNext() && keeps.size() < 5) {
                keeps.add(searchIt.next());
            }
            if (historyIt.hasNext() && keeps.size() < 5) {
                keeps.add(historyIt.next());
            }
        }

        // Collections.sort is stable, so items of the same kind keep their merge order.
        Collections.sort(keeps, comparator);

        emitter.onSuccess(keeps);
    }

    private void replaceItems(List<Suggestion> list) {
        if (visibleItems != list) {
            visibleItems.clear();
            visibleItems.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Orders by icon kind: bookmark, then history, then search, then star; any other icon ties
     * with everything. For example, a history item against a search item returns -1 because the
     * history check comes before the search check.
     */
    private static int compareSuggestions(Suggestion o1, Suggestion o2) {
        if (o1.getIconRes() == o2.getIconRes()) {
            return 0;
        }
        if (o1.getIconRes() == R.drawable.ic_bookmark_border_black_24dp) {
            return -1;
        } else if (o2.getIconRes() == R.drawable.ic_bookmark_border_black_24dp) {
            return 1;
        }
        if (o1.getIconRes() == R.drawable.ic_history_black_24dp) {
            return -1;
        } else if (o2.getIconRes() == R.drawable.ic_history_black_24dp) {
            return 1;
        }
        if (o1.getIconRes() == R.drawable.fm_ic_search) {
            return -1;
        } else if (o2.getIconRes() == R.drawable.fm_ic_search) {
            return 1;
        }
        if (o1.getIconRes() == R.drawable.ic_star_border_black_24dp) {
            return -1;
        } else {
            return o2.getIconRes() == R.drawable.ic_star_border_black_24dp ? 1 : 0;
        }
    }

    private static class ViewHolder {

        ImageView icon;
        TextView title;
        TextView url;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_title);
            url = (TextView) view.findViewById(R.id.tv_url);
        }
    }

}
