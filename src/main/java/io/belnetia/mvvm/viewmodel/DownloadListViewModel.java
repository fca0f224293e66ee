package io.belnetia.mvvm.viewmodel;

import android.content.Context;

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

public class DownloadListViewModel extends cn.uc.android.lib.valuebinding.model.ValueModel {

    public static final String KEY_ITEMS = StringDecoder.decode(new byte[]{}, "");

    List<Bookmark> items = new ArrayList<>();

    public void loadItems(Context context) {

        BookmarkDao dao = AppDatabase.getInstance(context).getBookmarkDao();

        dao.getAll()
                .map(list -> toDownloadItems(list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    postItems(list);
                });
    }

    private static List toDownloadItems(List list) {
        List items = new ArrayList();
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

    public void commitDownloads(Context context) {
        if (items.isEmpty()) {
            return;
        }

        List<Bookmark> selected = new ArrayList<>(items);
        items.clear();
        Completable.fromAction(() -> {
            saveDownloads(context, selected);
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void saveDownloads(Context context, List<Bookmark> selected) {
        BookmarkDao imageDao = AppDatabase.getInstance(context).getBookmarkDao();
        List<BookmarkEntity> downloads = new ArrayList<BookmarkEntity>(selected.size());

        for (Bookmark item: selected) {
            downloads.add(item.toEntity());
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), HttpUrl.parse(item.getUrl()).host());
        }

        imageDao.deleteAll(downloads);
    }

    public void toggleSelect(Bookmark item) {
        item.setSelected(!item.isSelected());
        if (item.isSelected()) {
            items.add(item);
        } else {
            items.remove(item);
        }
        setValue(KEY_ITEMS, cn.uc.android.lib.valuebinding.event.ListEvent.of(4, item));
    }

    public int getCount() {
        return items.size();
    }

    public void clearSelection() {
        for (Bookmark item : items) {
            item.setSelected(false);
        }
        items.clear();
    }
}
