/*
 * Loads bookmark rows from the database, wraps each one in a Bookmark, and publishes the list
 * under KEY_ITEMS. Selection is kept in two places that toggleSelect and clearSelection keep in
 * step: each item's selected flag and the selectedItems list. deleteSelected takes a copy of the
 * selection, clears it, and removes the rows on the io scheduler, logging each bookmark's host.
 */
package io.belnetia.mvvm.viewmodel;

import android.content.Context;

import cn.uc.android.lib.valuebinding.event.ListEvent;

import com.StringDecoder;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.BookmarkDao;
import io.belnetia.db.history.BookmarkEntity;
import io.belnetia.pojo.Bookmark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.HttpUrl;

public class BookmarkViewModel extends cn.uc.android.lib.valuebinding.model.ValueModel {

    public static final String KEY_ITEMS = StringDecoder.decode(new byte[]{}, "");

    /**
     * Package-private list that mirrors which Bookmark objects have their selected flag set.
     */
    List<Bookmark> selectedItems = new ArrayList<>();

    public void loadItems(Context context) {

        BookmarkDao dao = AppDatabase.getInstance(context).getBookmarkDao();

        // map sits upstream of subscribeOn, so the entity-to-Bookmark conversion also runs on the
        // io scheduler. postItems runs on the main thread.
        dao.getAll()
                .map(list -> toBookmarks(list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    postItems(list);
                });
    }

    private static List toBookmarks(List list) {
        List items = new ArrayList();
        // Null or empty input gives a new empty list, so the screen always receives a list and
        // never null.
        if (list == null || list.isEmpty()) {
            return items;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            items.add(new Bookmark((BookmarkEntity)it.next()));
        }
        return items;
    }

    private void postItems(List items) {
        setValue(KEY_ITEMS, items);
    }

    public void deleteSelected(Context context) {
        if (selectedItems.isEmpty()) {
            return;
        }

        // The copy is taken before clearing, so the background deletion still has the items. The
        // selection is empty from the moment this returns.
        List<Bookmark> selected = new ArrayList<>(selectedItems);
        selectedItems.clear();
        // The deletion runs on the io scheduler and nothing is published under KEY_ITEMS here, so
        // the shown list changes only when it is loaded again.
        Completable.fromAction(() -> {
            deleteFromDb(context, selected);
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void deleteFromDb(Context context, List<Bookmark> selected) {
        BookmarkDao dao = AppDatabase.getInstance(context).getBookmarkDao();
        List<BookmarkEntity> entities = new ArrayList<BookmarkEntity>(selected.size());

        for (Bookmark item: selected) {
            entities.add(item.toEntity());
            // Logs one analytics message for each deleted bookmark, carrying the host of its URL.
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), HttpUrl.parse(item.getUrl()).host());
        }

        // All entities go to the DAO in a single deleteAll call after the loop.
        dao.deleteAll(entities);
    }

    public void toggleSelect(Bookmark item) {
        // The flag is flipped first, and the list then follows the new state. Only a CHANGED event
        // for this item is published, so just that row redraws.
        item.setSelected(!item.isSelected());
        if (item.isSelected()) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }
        setValue(KEY_ITEMS, cn.uc.android.lib.valuebinding.event.ListEvent.of(ListEvent.CHANGED, item));
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void clearSelection() {
        // Every flag is reset before the list is emptied, so no Bookmark keeps selected set to
        // true. No value is published.
        for (Bookmark item : selectedItems) {
            item.setSelected(false);
        }
        selectedItems.clear();
    }
}
